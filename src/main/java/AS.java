class AS
{	// VARIABLES
	public byte Tipo;						// Tipo de area
	public int R;							// Renglon donde inicia
	public int C;							// Columna donde inicia
	public int TR;							// Tamaño del area en filas
	public int TC;							// Tamaño del area en columnas
	public int TL;							// Tamaño del area de lineas
	public int TE;							// Tamaño del area de entrada
	public int TM;							// Tamaño del area de mensajes
	public int BitsTF;						// Bits de transmision fija
	public int BitsL;						// Bits de linea
	public byte[] Color;					// Color por defecto de los fondos
	// Atributos 0=topA, 1=topD, 2=lineal, 3=contA, 4=contD, 5=lados, 6=cliks
	public String[] Tecla;					// Teclas de funcion del area
	public String[] CondEjec;				// Condiciones de ejecucion de las teclas de funcion
	public LS[] Linea;						// Lineas dentro del area
	public CS[] Campo;						// Campos dentro del area
	public boolean Revisada;				// Indicador de la copia de campos para conteo de arrobas

	private int CBI(byte b)
	{	return (b>=0)?b:b+256;
	}

// INICIALIZADOR
	public AS(byte[] Inf)
	{	// Tipo|R|C|TR|TC|TL2|TE2|TM2|BitsTF2|BIL|topA|topD|lineal|contA|contD|lados|cliks|TF1...|TF8|CEJ1...|CEJ8|LS2|CS2
		int I,K=0,N=0;
		// TIPO
		Tipo = Inf[K++];
		// COORDENADAS, TAMAÑOS, AVANCES
		R = CBI(Inf[K++]);
		C = CBI(Inf[K++]);
		TR = CBI(Inf[K++]);
		TC = CBI(Inf[K++]);
		// Two-byte sizes are base-100 digits read as signed bytes, e.g. bytes 3,25 give 325.
		TL = Inf[K]*100+Inf[K+1]; K+=2;
		TE = Inf[K]*100+Inf[K+1]; K+=2;
		TM = Inf[K]*100+Inf[K+1]; K+=2;
		// The first byte counts sixteens on top of 256, e.g. bytes 2,5 give 256+32+5 = 293.
		BitsTF = 256+Inf[K]*16+Inf[K+1]; K+=2;
		BitsL = Inf[K++];
		// COLORES BASE
		Color = new byte[7];
		for(I=0 ; I<7 ; I++) Color[I] = Inf[K++];
		// TECLAS DE FUNCION
		Tecla = new String[8];
		for(I=0 ; I<8 ; I++)
		{	N = Inf[K++];
			// Each key is a length byte followed by that many bytes; length 0 gives an empty
			// string, so all eight slots are filled.
			if(N==0) Tecla[I] = new String();
			else Tecla[I] = new String(Inf,K,N);
			K+=N;
		}
		// CONDICIONES DE EJECUCION
		CondEjec = new String[8];
		for(I=0 ; I<8 ; I++)
		{	N = Inf[K++];
			// A zero length ends the list: later slots stay null and no further length bytes are
			// read, so the line and field counts follow right after it.
			if(N==0) break;
			CondEjec[I] = new String(Inf,K,N);
			K+=N;
		}
		// LINEAS
		N = Inf[K]*100+Inf[K+1]; K+=2;
		// Entries start null; only the count is taken from Inf.
		Linea = new LS[N];
		// CAMPOS
		N = Inf[K]*100+Inf[K+1]; K+=2;
		Campo = new CS[N];
		// ESTADO
		Revisada = false;
	}
}
