class CS
{	// VARIABLES
	public int R;					// Renglon donde inicia
	public int C;					// Columna donde inicia
	public int TR;					// Tamaño del campo en filas
	public int TC;					// Tamaño del campo en columnas
	public byte Tipo;				// Tipo de campo
	public byte Lem;				// Longitud de la entrada en memoria
	public byte NC;					// Numero de caracteres por renglon
	public byte Ind;				// Indicador del campo
	public char CarSel;				// Caracter visible cuando se digita
	public int PosCS;						// Posicion del campo en To.Modelo
	public boolean PorLeer;			// Indicador de area seleccionada por leer
	public boolean Leido;			// Indicador de campo leido
	public boolean Enviado;			// Indicador de area enviada
	public boolean Seleccionable;	// Indicador de campo seleccionable
	public String InfA;				// Informacion alfanumerica
	public int P1CD;						// Posicion del primer caracter desplegado
	public IMA ima;					// Icono de mapas de bits
	public IMAE imae;				// Icono de mapas de bits para efectos
	public Object CSX;				// Interlock con el watcher y thread para leer
	private int CBI(byte b)
	{	return (b>=0)?b:b+256;
	}

// INICIALIZADOR
	public CS(VS vs, byte[] Inf)
	{	// Renglon|Columna|TR|TC|Tipo|Lem|NC|Ind|CarSel|PosCS|BIL|InfA...
		// Fixed offsets per the layout above; the text starts at offset 11, with its length at
		// offset 10.
		int N;
		CSX = new Object();
		R = CBI(Inf[0]);
		C = CBI(Inf[1]);
		TR = CBI(Inf[2]);
		TC = CBI(Inf[3]);
		Tipo = Inf[4];
		Lem = Inf[5];
		NC = Inf[6];
		Ind = Inf[7];
		CarSel = (char)Inf[8];
		PosCS = Inf[9];
		// Must run after Tipo and Lem are set, since it reads them.
		PonerPorLeer(true);
		Leido = false;
		Enviado = false;
		Seleccionable = false;
		N=Inf[10];
		if(N==0) InfA = new String();
		else InfA = new String(Inf,11,N);
		P1CD = 0;
		ima = null; imae = null;
	}

	public void Cambio(byte[] Inf)
	{	// Lem|BIL|InfA...
		// Lem changes only for values 1 to 3; any other value keeps the current one.
		if(Inf[0]>=1 && Inf[0]<=3) Lem = Inf[0];
		int N=Inf[1];
		if(N==0) InfA = new String();
		else InfA = new String(Inf,2,N);
		PonerPorLeer(true);
	}

	public void DefinirIMA(VS VSima, IMA ima, IMAE imae, boolean IndEA, boolean IndER, int IndAC, int PorAce, int ColF)
	{	this.ima = ima; this.imae = imae;
		// Cell coordinates become pixels through AvanceX and AvanceY.
		ima.DimIMA((int)(C*Pantalla.AvanceX),(int)(R*Pantalla.AvanceY),(int)(TC*Pantalla.AvanceX),(int)(TR*Pantalla.AvanceY),IndEA,IndER,IndAC,PorAce,ColF,VSima instanceof VSMAR);
		VSima.add(ima);
		ima.validate(); ima.setVisible(true);
	}

	/**
	 * PorLeer is true only for Tipo 2 with Lem 1; at start-up a set Pantalla.CXC also keeps it
	 * false.
	 */
	public void PonerPorLeer(boolean inicio)
	{	if(inicio)
		{	PorLeer = false;
			if(Pantalla.CXC) return;
			if(Tipo!=2) return;
			if(Lem!=1) return;
			PorLeer = true;
		}
		else
		{	PorLeer = false;
			if(Tipo!=2) return;
			if(Lem!=1) return;
			PorLeer = true;
		}
	}

// SACAR INFA PARA MOSTRAR
	public String SacarInfA()
	{	if(TC==NC) return InfA;
		synchronized(CSX)
		{	int L=InfA.length();
			if(L==0) return new String();
			String SX = InfA.substring(P1CD);
			// Shrinks from the end until the slice fits in TC cells minus 4 pixels; if nothing
			// fits, the one character at P1CD is kept.
			for(int I=L ; I>P1CD ; I--)
			{	SX = InfA.substring(P1CD,I);
				if(Pantalla.FMX.stringWidth(SX)<=TC*Pantalla.AvanceX-4) break;
			}
			return SX;
		}
	}

// AJUSTAR
	public void Ajustar(int Caso)
	{	// Si el tamaño DISPLAY es igual al tamaño NATURAL, se SALE porque NO debe HABER corrimiento
		if(TC==NC) {P1CD=0; return;}
		// Se aplica el TIPO de AJUSTE
		int PCD=P1CD;
		synchronized(CSX)
		{	switch(Caso)
			{	// Mover hacia la IZQUIERDA
				// Value 120 in case 31 only pushes past the end; the clamp below pulls it back to
				// PL.
				case 3:	P1CD--; break;
				// Mover hacia la DERECHA
				case 4:	P1CD++; break;
				// Mover hacia el INICIO
				case 30: P1CD=0; break;
				// Mover hacia el FINAL
				case 31: P1CD=120; break;
			}
			// Se RE-acomodan los limites para no salirse de la PALABRA
			int L=InfA.length();
			// PL is the first start, from the old P1CD on, whose tail fits in TC-2 cells minus 4
			// pixels, so scrolling right stops there; with empty text PL stays at the old P1CD.
			int PL; for(PL=PCD ; PL<L ; PL++)
					  {	if(Pantalla.FMX.stringWidth(InfA.substring(PL,L))<=(TC-2)*Pantalla.AvanceX-4) break;
					  }
			if(P1CD>PL) P1CD=PL;
			if(P1CD<0) P1CD=0;
		}
	}

// CENTRAR
	public void Centrar(int Caso, int Posicion, VS vx)
	{	// Si el tamaño DISPLAY es igual al tamaño NATURAL, se SALE porque NO debe HABER corrimiento
		if(TC==NC) return;
		// Se aplica el TIPO de CENTRADO
		int L=InfA.length();
		// With empty text P1CD is left unchanged and only the repaint happens.
		if(L>0) synchronized(CSX)
				{	int PL; for(PL=P1CD ; PL<L ; PL++)
							  {	if(Pantalla.FMX.stringWidth(InfA.substring(PL,L))<=(TC-2)*Pantalla.AvanceX-4) break;
							  }
					if(PL>L) PL=L;
					switch(Caso)
					{	// Centrado 'ligero' hacia la IZQUIERDA
						case 1:	if(Posicion<TC/2) break;
								P1CD++; break;
						// Centrado 'ligero' hacia la DERECHA
						case 2:	if(Posicion-P1CD>TC/2) break;
								P1CD--; break;
						// Centrado horizontal al INICIO del campo
						case 3: P1CD = 0; break;
						// Centrado horizontal al FINAL del campo
						case 4: P1CD = 120; break;
						// Centrado horizontal en la POSICION
						case 5: P1CD = Posicion-TC/2;
								// Cases 5 and 6 may go below 0 or past PL; both are clamped below.
								break;
						// Centrado horizontal con CORRIMIENTOS
						case 6:	if(Posicion-P1CD>TC-2) P1CD++;
								else if(Posicion-P1CD<2) P1CD--;
								break;

					}
					// Se RE-acomodan los limites para no salirse de la PALABRA
					if(P1CD>PL) P1CD=PL;
					if(P1CD<0) P1CD=0;
				}
		// Se hace el repaint de este campo SI el VS no es NULO
		if(vx!=null) vx.repaint((int)(C*Pantalla.AvanceX),(int)(R*Pantalla.AvanceY),(int)(TC*Pantalla.AvanceX),(int)(TR*Pantalla.AvanceY));
	}

// CONVERTIR POSICION MOUSE A POSICION CAMPO
	public int PosCampo(int X)
	{	synchronized(CSX)
		{	String SX = InfA.substring(P1CD);
			int S=SX.length();
			if(S==0) return -1;
			for(int I=1 ; I<S ; I++)
			{	String SY = SX.substring(0,I);
				if(X-2<=Pantalla.FMX.stringWidth(SY)) return P1CD+I-1;
			}
			return(P1CD+S-1);
		}
	}
}
