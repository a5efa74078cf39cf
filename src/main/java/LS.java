class LS
{	// VARIABLES
	public int Xi;			// Coordenada X inicial
	public int Yi;			// Coordenada Y inicial
	public int CXi;			// Correccion de Xi
	public int CYi;			// Correccion de Yi
	public int Xf;			// Coordenada X final
	public int Yf;			// Coordenada Y final
	public int CXf;			// Correccion de Xf
	public int CYf;			// Correccion de Yf
	public int Co;			// Color de la linea
	private int CBI(byte b)
	{	return (b>=0)?b:b+256;
	}

// INICIALIZADOR
	public LS(byte[] Inf)
	{	// Xi|Yi|CXi|CYi|Xf|Yf|CXf|CYf|Color
		// Positions are unsigned cells; corrections stay signed.
		Xi = CBI(Inf[0]);
		Yi = CBI(Inf[1]);
		CXi = Inf[2];
		CYi = Inf[3];
		Xf = CBI(Inf[4]);
		Yf = CBI(Inf[5]);
		CXf = Inf[6];
		CYf = Inf[7];
		Co = Inf[8];
	}

// METODOS PARA OBTENER LAS COORDENADAS
	public int getXi()
	{	int Dif=CXi;
		if(Dif>10) Dif=10-Dif;
		if(CXi==20) Dif = (int)((Pantalla.AvanceX+0.5)/2);
		return((int)(Xi*Pantalla.AvanceX)+Dif);
	}

	public int getYi()
	{	int Dif=CYi;
		if(Dif>10) Dif=10-Dif;
		if(CYi==20) Dif = (int)((Pantalla.AvanceY+0.5)/2);
		return((int)(Yi*Pantalla.AvanceY)+Dif);
	}

	public int getXf()
	{	int Dif=CXf;
		if(Dif>10) Dif=10-Dif;
		if(CXf==20) Dif = (int)((Pantalla.AvanceX+0.5)/2);
		return((int)(Xf*Pantalla.AvanceX)+Dif);
	}

	public int getYf()
	{	int Dif=CYf;
		if(Dif>10) Dif=10-Dif;
		if(CYf==20) Dif = (int)((Pantalla.AvanceY+0.5)/2);
		return((int)(Yf*Pantalla.AvanceY)+Dif);
	}
}
