import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads display and sending options from command-line arguments or page parameters into static
 * fields. Each construction overwrites the shared settings, and any setting it does not touch
 * keeps its earlier value.
 */
class ParmSis {
   /**
    * Names are matched as prefixes, and their positions matter. Indices 0-3, 5 and 6 are applied
    * in TerminarFormarOpciones, the next-to-last is the language, and the last names a settings
    * file.
    */
   static final String[] Opciones={"Font","Estilo","Fondo","Efecto","Letras","Tamaño",
     "Envio","Moderno","Decorativo","Romano","Suizo","Manuscrito","Margen",
     "Directa","Seleccionar","Enviador","Servidor","Clave","Imagen","Idioma","Archivo"};
   /**
    * Has two fewer names than Opciones, so there are no entries for Idioma and Archivo.
    */
   static final String[] OpcIng={"Font","Style","Background","Screen efect","Foreground","Size",
     "Send","Modern","Decorative","Roman","Swiss","Script","Margin",
     "LowLevel","Select","From","Host","Password","Image"};
 
  /**
   * Width and height pairs indexed by NumTamP: 1 gives 640x480, 2 gives 800x600, 3 gives 1024x768
   * and 4 gives 2048x1536. 0 gives 0x0, and 5 or more is out of range for SacarDimX and SacarDimY.
   */
  static int[] TamP=new int[10];
  static { TamP[2]=640;  TamP[3]=480;
           TamP[4]=800;  TamP[5]=600;
           TamP[6]=1024; TamP[7]=768;
           TamP[8]=2048; TamP[9]=1536; }
 
  static String ProgEjec,NomFont=" ";
  static int EstFont=0;
  static int NumColFondo=3,NumColLetras=0,ValEfeF=40,ValEfeP=60,
     TipoEfeF=1,TipoEfeP=4;//tipoefe 1..10
  static boolean HayEfeP=true;
  static int NumTamP=0;
  static String Envio="CXC";
  static String[] NomFontImp={"Courier New","Dialog","Times New Roman","Arial","Lucida Handwriting"};
  static double PorMargen=0.8;
  static String Enviador="",Servidor="",Clave="";
  static int TipoIMA=0;
  static String DirImpDir="C:\\",NomImpDir="prn";
  static boolean InicioFF=false,FinalNoFF=false,SoloArchivo=false,
                SelImp=false,Idioma=true;
  static String[] Valor;
  static boolean[] IndDespOp; 

  /**
   *  Constructor de ParmSis 
   *
   *  @param Parm Parametros del Programa
   */
  ParmSis(String[] Parm){
    int i;
    // Parm[1] must exist, and options are read from index 2 on.
    ProgEjec=Parm[1];
    if (ProgEjec==null) ProgEjec=new String();
    String NomUsuario=System.getProperty("user.name");
    // The login name is appended in quotes, so user x gives "<prog> /N="x"".
    if (NomUsuario!=null) 
      ProgEjec=ProgEjec+" /N=\""+NomUsuario+"\"";
    Valor=new String[Opciones.length];
    // The text after the name is kept with any leading "=", so "Fondo=5" gives Valor[2]="=5". A
    // later argument for the same name replaces an earlier one.
    for (i=2;i<Parm.length;i++) 
      for (int j=0;j<Opciones.length;j++) 
        if (Parm[i].startsWith(Opciones[j]) && Parm[i].length()>Opciones[j].length())
          Valor[j]=Parm[i].substring(Opciones[j].length());
    // Lines read from this file override command-line values for the same names.
    if (Valor[(Opciones.length-1)]!=null){
      File FS=new File(Valor[(Opciones.length-1)]);
      FileInputStream FIS;
      try{
        FIS=new FileInputStream(FS);
      }
      catch(FileNotFoundException err){
        System.out.println("Parametros "+err);
        // On any file error the command-line values are still applied before returning.
        TerminarFormarOpciones();
        return;
      }
      int lon=(int)FS.length();
      // The extra line feed lets a last line without one still be parsed.
      byte[] Inf=new byte[lon+1];
      Inf[lon]=10; // La ultima linea termina aunque no tenga salto
      try{
        FIS.read(Inf);
      }
      catch(IOException err){
        System.out.println("Parametros "+err);
        TerminarFormarOpciones();
        return;
      }
      try{
        FIS.close();
      }
      catch(IOException err){
        System.out.println("Parametros "+err);
        TerminarFormarOpciones();
        return;
      }
      int api=0,ncar=0;
      for (i=0;i<Inf.length;i++){
        // Carriage returns are skipped and not counted, so "Font=Arial\r\n" yields "Font=Arial".
        if (Inf[i]==13) continue;
        if (Inf[i]==10) { 
          String Linea=new String(Inf,api,ncar);
          // Stops before the last name, so a settings file cannot name another file.
          for (int j=0;j<(Opciones.length-1);j++)
            if (Linea.startsWith(Opciones[j]) && Linea.length()>Opciones[j].length())
              Valor[j]=Linea.substring(Opciones[j].length());
          api=i+1;
          ncar=0;
          continue;
        }
        ncar++;
      }
    }
    TerminarFormarOpciones();
  }
  /**
   *  Constructor de ParmSis 
   *
   *  @param SIS clase Sisinf
   */
  ParmSis(Sisinf SIS){
    ProgEjec=SIS.getParameter("psxxyy");
    String ParSisRut=SIS.getParameter("sisrut");
    String ParNombre=SIS.getParameter("nombre");
    if (ProgEjec==null) ProgEjec=new String();
    // Only sisrut set prefixes "/N=" plus spaces. Only nombre set appends " /N=<nombre>". Both or
    // neither leave ProgEjec as read.
    if (ParSisRut!=null && ParNombre==null) ProgEjec="/N=               "+ProgEjec;
    if (ParSisRut==null && ParNombre!=null) ProgEjec=ProgEjec+" /N="+ParNombre;
    Valor=new String[Opciones.length];
    for (int i=0;i<Opciones.length;i++)
      Valor[i]=SIS.getParameter(Opciones[i]);
    // Size is read under "Tamano", replacing the lookup by the name at index 5.
    Valor[5]=SIS.getParameter("Tamano");
    TerminarFormarOpciones();
  }
  private void TerminarFormarOpciones() {
    // The flag ends false only for "=" followed by at least one character, and that "=" is
    // removed. A lone "=" or text without "=" keeps the flag true and the text unchanged.
    IndDespOp=new boolean[Opciones.length];
    for (int i=0;i<Opciones.length;i++) { 
      IndDespOp[i]=true;
      if (Valor[i]!=null && Valor[i].startsWith("=") && Valor[i].length()>1) {
        IndDespOp[i]=false;
        Valor[i]=Valor[i].substring(1);
      }
    }
    if (Valor[0]!=null) NomFont=Valor[0];
    // Non-numeric text such as "Estilo=bold" makes parseInt throw NumberFormatException, and
    // construction does not finish.
    if (Valor[1]!=null) EstFont=Integer.parseInt(Valor[1]);
    if (Valor[2]!=null) NumColFondo=Integer.parseInt(Valor[2]);
    // Only TipoEfeP is set; TipoEfeF keeps its initial value.
    if (Valor[3]!=null) TipoEfeP=Integer.parseInt(Valor[3]);
    if (Valor[5]!=null) NumTamP=Integer.parseInt(Valor[5]);
    if (Valor[6]!=null) Envio=Valor[6];
    // Only the exact text "En" clears Idioma, and nothing sets it back to true.
    if (Valor[(Opciones.length-2)]!=null)
      if (Valor[(Opciones.length-2)].compareTo("En")==0)
        Idioma=false;  
  }
  /**
   * Retorna valor de Idioma
   *
   * @return Valor lectura de parametro Idioma
   */
  public static boolean SacarIdioma(){ return Idioma; }
  /**
   * Retorna valor de ProgEjec
   *
   * @return Valor lectura de parametro ProgEjec
   */
  public static String SacarProgEjec(){ return ProgEjec; }
  /**
   * Retorna valor de NomFont
   *
   * @return Valor lectura de parametro NomFont
   */
  public static String SacarNomFont(){ return NomFont; }
  /**
   * Retorna valor de EstFont
   *
   * @return Valor lectura de parametro EstFont
   */
  public static int SacarEstFont(){ return EstFont; }
  /**
   * Retorna ValEfe
   *
   * @param f si es true busca ValEfeF, sino ValEfeP 
   * @return Valor lectura de parametro ValEfe
   */
  public static int SacarValEfe(boolean f){
    return (f)?ValEfeF:ValEfeP;
  }
  /**
   * Retorna TipoEfe
   *
   * @param f si es true busca TipoEfeF, sino TipoEfeP 
   * @return Valor lectura de parametro TipoEfe
   */
  public static int SacarTipoEfe(boolean f){
    return (f)?TipoEfeF:TipoEfeP;
  }
  /**
   * Retorna valor de Envio
   *
   * @return Valor lectura de parametro Envio
   */
  public static String SacarEnvio(){ return Envio; }
  /**
   * Retorna numero de color de fondo
   *
   * @return Valor NumColFondo
   */
  public static int SacarNumColFondo(){ return NumColFondo; }
  /**
   * Retorna numero de color de letras
   *
   * @return Valor NumColLetras
   */
  public static int SacarNumColLetras(){ return NumColLetras; }
  /**
   * Retorna valor de Fontimp por su posicion
   *
   * @param i posicion
   * @return Valor lectura de parametro Fontimp 
   */
  public static String SacarFontImp(int i){ return NomFontImp[i-1]; }
  /**
   * Retorna valor de DimX (Pixels)
   *
   * @return Valor lectura de parametro DimX
   */
  public static int SacarDimX(){ return TamP[NumTamP*2]; }
  /**
   * Retorna valor de DimY (Pixels)
   *
   * @return Valor lectura de parametro DimY
   */
  public static int SacarDimY(){ return TamP[NumTamP*2+1]; }
  /**
   * Retorna valor de Margen
   *
   * @return Valor lectura de parametro Margen
   */
  public static double SacarMargen(){ return PorMargen; }
  /**
   * Retorna valor de DirImpDir
   *
   * @return Valor lectura de parametro DirImpDir
   */
  public static String SacarDirImpDir(){ return DirImpDir; }
  /**
   * Retorna valor de InicioFF
   *
   * @return Valor lectura de parametro InicioFF
   */
  public static boolean SacarInicioFF(){ return InicioFF; }
  /**
   * Retorna valor de FinalNoFF
   *
   * @return Valor lectura de parametro FinalNoFF
   */
  public static boolean SacarFinalNoFF(){ return FinalNoFF; }
  /**
   * Retorna valor de SoloArchivo
   *
   * @return Valor lectura de parametro SoloArchivo
   */
  public static boolean SacarSoloArchivo(){ return SoloArchivo; }
  /**
   * Retorna valor de NomImpDir
   *
   * @return Valor lectura de parametro NomImpDir
   */
  public static String SacarNomImpDir(){ return NomImpDir; }
  /**
   * Retorna valor de SelImp
   *
   * @return Valor lectura de parametro SelImp
   */
  public static boolean SacarSelImp(){ return SelImp; }
  /**
   * Retorna valor de Enviador
   *
   * @return Valor lectura de parametro Enviador
   */
  public static String SacarEnviador(){ return Enviador; }
  /**
   * Retorna valor de Servidor
   *
   * @return Valor lectura de parametro Servidor
   */
  public static String SacarServidor(){ return Servidor; }
  /**
   * Retorna valor de Clave
   *
   * @return Valor lectura de parametro Clave
   */
  public static String SacarClave(){ return Clave; }
  /**
   * Retorna valor de TipoIMA
   *
   * @return Valor lectura de parametro TipoIMA
   */
  public static int SacarTipoIMA(){ return TipoIMA; }
  /**
   * Sacar color en funcion de color de fondo,
   * se invierte colores
   *
   * @param cf color de fondo
   * @param v 1-lee el primero, otro - segundo
   * @return color
   */
  public static Color SacarColInv(int cf,int v){
    // cf 0 gives gray and white, 7 gives black and white, and any other value gives black and
    // lightGray.
    Color c1=Color.black,c2=Color.lightGray;
    if (cf==0) 
      { c1=Color.gray;  c2=Color.white; }
    if (cf==7) 
      c2=Color.white;
    return (v==1)?c1:c2;
  }
  /**
   * Genera imagen 8x8 con el patron del efecto n
   *
   * @param c color
   * @param n tipo de efecto 1..10
   * @return imagen, o null si n no es valido
   */
  public static BufferedImage SacarEfecto(int c,int n){
    if (n<1||n>10) return null;
    // Each entry is one row of the 8x8 tile with bit 7 as the leftmost pixel, so 193 (11000001)
    // sets columns 0, 1 and 7.
    int[] v=new int[8];
    switch(n){
      case 1:
        v[0]=193; v[1]=248; v[2]=30;  v[3]=248;
        v[4]=193; v[5]=143; v[6]=60;  v[7]=143;
        break;
      case 2:
        v[0]=169; v[1]=166; v[2]=89;  v[3]=101;
        v[4]=154; v[5]=106; v[6]=149; v[7]=86;
        break;
      case 3:
        v[0]=1;   v[1]=253; v[2]=5;   v[3]=117;
        v[4]=69;  v[5]=93;  v[6]=65;  v[7]=127;
        break;
      case 4:
        v[0]=68;  v[1]=160; v[2]=81; v[3]=162;
        v[4]=69;  v[5]=138; v[6]=21;  v[7]=10;
        break;
      case 5:
        v[0]=81;  v[1]=178; v[2]=16;  v[3]=0;
        v[4]=247; v[5]=178; v[6]=81;  v[7]=178;
        break;
      case 6:
        v[0]=170; v[1]=0;   v[2]=170; v[3]=0;
        v[4]=170; v[5]=0;   v[6]=170; v[7]=0;
        break;
      case 7:
        v[0]=82;  v[1]=41;  v[2]=132; v[3]=66;
        v[4]=148; v[5]=41;  v[6]=66;  v[7]=132;
        break;
      case 8:
        v[0]=7;   v[1]=139; v[2]=221; v[3]=184;
        v[4]=112; v[5]=232; v[6]=221; v[7]=142;
        break;
      case 9:
        v[0]=0;   v[1]=60;  v[2]=102; v[3]=66;
        v[4]=66;  v[5]=102; v[6]=60;  v[7]=0;
        break;
      case 10:
        v[0]=24;  v[1]=36;  v[2]=66;  v[3]=195;
        v[4]=195; v[5]=66;  v[6]=36;  v[7]=24;
        break;
    }
    int rgb;
    if (c<20){
      int p=0;
      for (int i=0;i<8;i++) p+=v[i];
      // Rows summing above 1020 (patterns 1 and 8, both 1258; pattern 2 is exactly 1020) swap c
      // with its pair. For example, c=3 becomes 11, giving a TColorDes[11] background with bits in
      // TColorDes[3]. The else belongs to the inner if.
      if (p>1020) if (c>=10) c-=8; else c+=8;
      // c 0..9 draws bits in TColorDes[c+8], and 10..19 in TColorDes[c-8].
      rgb=(c<10)?Pantalla.TColorDes[c+8].getRGB():Pantalla.TColorDes[c-8].getRGB();
    }
    else {
      // From 20 up, bits use TColorDesI[c] while the background still uses TColorDes[c].
      rgb=Pantalla.TColorDesI[c].getRGB();
    }
    BufferedImage bi=new BufferedImage(8,8,BufferedImage.TYPE_INT_RGB);
    Graphics2D g2=bi.createGraphics();
    g2.setColor(Pantalla.TColorDes[c]);
    g2.fillRect(0,0,8,8);
    for (int i=0;i<8;i++)
      for(int j=7;j>=0;j--)
        if (((v[i]>>j)&1)>0)
          bi.setRGB(7-j,i,rgb);
    return bi;
  }
}
