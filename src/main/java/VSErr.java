/*
 * Shows one message from Area.Campo[0].InfA in a box sized to fit the text and centred across the
 * screen's columns; its input, caret and field methods do nothing.
 */
import java.awt.Graphics;

class VSErr extends VS {
  private static final long serialVersionUID=1;
  /** 
   * Constructor de VSErr
   *
   * @param Inf Informacion a aparecer
   */
  public VSErr(byte[] Inf){
    super(Inf);
  }
  public void Flecha(int op){
  }
  public void paintComponent(Graphics g){
    // Nothing is drawn until Area.Revisada is set.
    if (!Area.Revisada) return;
    g.setFont(Pantalla.FontPS);
    super.PintaI(g);
    g.setColor(Pantalla.TColorDes[Area.Color[2]]);
    g.drawString(Area.Campo[0].InfA,SAvanceX,SAvanceY/2+Pantalla.DesfB);
  }

  public void InicioLectura(){
    // Text width plus two AvanceX, in whole cells, plus one; e.g. width 100, AvanceX 10 gives TC
    // 13, and with TColP 80 the box starts at column 33.
    int TC=(Pantalla.FMS.stringWidth(Area.Campo[0].InfA)+(int)Pantalla.AvanceX+(int)Pantalla.AvanceX)/(int)Pantalla.AvanceX+1;
    Area.TC=TC;
    Area.C=(Pantalla.TColP-TC)/2;
    Area.Linea[0].Xf=TC;Area.Linea[4].Xf=TC;Area.Linea[8].Xf=TC;
    Area.Linea[2].Xf=TC;Area.Linea[6].Xf=TC;Area.Linea[10].Xf=TC;
    Area.Linea[3].Xf=TC;Area.Linea[7].Xf=TC;Area.Linea[11].Xf=TC;
    Area.Linea[3].Xi=TC;Area.Linea[7].Xi=TC;Area.Linea[11].Xi=TC;
    MedidaVS();
  }
  public int PasaLectura(byte[] Buf){ return 0; }
  public void ProcesarLectura(boolean IndOp){  }
  public boolean Lectura(int ind,int nci,byte[] Inf){ return false; }
  public void ManejoCaret(int Op){ }
  public void BorrarCampos(){ }
  public void PintarArea(){ }
}
