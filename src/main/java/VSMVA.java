/*
 * Displays a menu of options inside a screen area and lets the user pick one with keys or the
 * mouse. Fields of type 4 are options, the type 5 fields after each one hold its text, and the
 * first type 1 field is a title. Lectura decodes which options may be chosen and starts a read.
 * ProcesarLectura then consumes buffered key codes until an option is accepted or a terminating
 * key arrives, and PasaLectura encodes the result. Painting and mouse handling both rely on the
 * option counter ci and the highlighted field index ApCsS.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

class VSMVA extends VS
{
 private static final long serialVersionUID=1L;
 /**
  * Field indexes into Area.Campo, with -1 meaning none. ApCsP and ApCsU bound the options the
  * current read may select, ApCsS is the highlighted option, ApCsM is the option under the pointer
  * when code 16 is passed, and ApCsE keeps ApCsS after a read ends.
  */
 private int ApCsP=-1;
 private int ApCsM=-1;
 private int ApCsU=-1;
 private int ApCsS=-1;
 private int ApCsE=-1;
 /**
  * 1-based ordinal of the accepted option among all type 4 fields; it stays zero until an option
  * is accepted.
  */
 private int TNOP=0;
 /**
  * Column offset subtracted from every field column before scaling with MuX.
  */
 private int dfx;
 /**
  * Set by Flecha(9) so that the next Lectura highlights the ci-th selectable option instead of the
  * decoded one.
  */
 private boolean hp;
 /**
  * Indexes into Pantalla.TColorDes: l is the normal text colour, ls the highlighted text colour
  * and fs the highlight fill; all are set by Inicia.
  */
 private int l;
 private int ls;
 private int fs;
 /**
  * cfs fills the frame drawn when tm is set; c1 and c2 are its light and dark bevel colours.
  */
 private Color cfs;
 private Color c1;
 private Color c2;
 /**
  * tm means a frame is drawn (Area.Linea is non-empty), tl means a title field exists, and pv
  * means Inicia still has to run.
  */
 private boolean tm;
 private boolean tl;
 private boolean pv;

 //*******************************************************************
 public VSMVA(byte[] Inf)
 {
  super(Inf);
  ci=0;
  ct=0;
  addMouseListener(new SelMouseEv(this));
  addMouseMotionListener(new SelMouseEvM(this));
  hp=false;
  // The first paint calls Inicia, which clears pv so the colour setup runs only once.
  pv=true;
 }
 //*******************************************************************
 private Rectangle RecCam(int i){
  int h=0,w=0,y=0,x=0;
  
  while(i<Area.Campo.length&&Area.Campo[i].Tipo==5){
   // x still 0 marks the first field of the run.
   if(x==0){
    x=Area.Campo[i].C-dfx;
    y=MuY(Area.Campo[i].R);
    h=MuY(Area.Campo[i].TR);
   }
   // Only the last field of the run sets the width, so the box spans from the first field's start
   // to the last field's end.
   if((i+1)==Area.Campo.length||Area.Campo[i+1].Tipo!=5)
    w=Area.Campo[i].C-dfx-x+Area.Campo[i].TC;
   i++;
  }
  // Scaling happens after the width is taken in unscaled columns.
  x=MuX(x);
  w=MuX(w);
  return new Rectangle(x,y,w,h);
 }
 //*******************************************************************
 private boolean RevCamBlanco(int c){
  for(c++;c<Area.Campo.length&&Area.Campo[c].Tipo==5;c++){
   if(Area.Campo[c].InfA.length()>0)return false;
  }
  return true;
  }
 //*******************************************************************
 private void PonUlt(){
  boolean A;
  int i,n;

  n=0;
  for(i=0;i<Area.Campo.length;i++){
    if(Area.Campo[i].Tipo!=4)continue;
    A=RevCamBlanco(i);
    if(A){
     n--;
     break;
    }
    if(n==ci)break;
    n++;
   }
   ci=n;
 }
 //*****************************************************************
 public void Flecha(int op)
 {
  if(op<3){
   Rectangle R = null;
   Rectangle C = null;
   int n = 0;
   
   for(int i = 0; i < Area.Campo.length; i++){
    if(Area.Campo[i].Tipo == 4){
     if(n == ci) {
      R = RecCam(i+1);
      break;
     }
     n++;
    }
   }
   if(op == 1) ci--;
   if(op == 2) ci++;
   n = 0;
   for(int i = 0; i < Area.Campo.length; i++){
    if(Area.Campo[i].Tipo == 4){
     if(n == ci) {
      C = RecCam(i+1);
      break;
     }
     n++;
    }
   }
   // If ci had no matching option before the move, only the new box is repainted.
   if(R == null){
    R = C;
   }
   else R.add(C);
   if(R != null) repaint(R);
   return;
  }
  // Op 9 accepts by passing code 10 twice with hp set. Op 8 turns the 1-based nsel into ci,
  // mapping 0 to the first option.
  if(op == 9) {hp=true;PonerInf(10);PonerInf(10);}else if (op==8){if(nsel==0)ci=0;else ci=nsel-1;}
 }
 //*****************************************************************
 public void ManejoCaret( int Op )
 {
 }
 //*******************************************************************
 private void Inicia( )
 {
  int i;
  
  dfx=2;
  tl=false;
  for(i=0;i<Area.Campo.length;i++)
   if(Area.Campo[i].Tipo==1){
    tl=true;
    break;
   }
  
  tm=Area.Linea.length>0;

  if(Area.Color[0]==Area.Color[5]&&Area.Color[0]<18)
  {
   int r,g,b;
   
   r=Pantalla.TColorDes[Area.Color[0]].getRed();
   g=Pantalla.TColorDes[Area.Color[0]].getGreen();
   b=Pantalla.TColorDes[Area.Color[0]].getBlue();
   // When Color[5] also equals Color[6], the text colours are fixed per background instead of
   // being read from Area.Color.
   if(Area.Color[5]==Area.Color[6]){
    if(Area.Color[0]==9||Area.Color[0]==17){
     b=g=r=235;
     l=2;
     ls=17;
     fs=3;
    }else if(Area.Color[0]==10){
     b=g=r=135;
     l=2;
     ls=17;
     fs=0;
    }else if(Area.Color[0]<10){
     // Lightens the background for the frame fill. Example: for index 3, zero channels become 70,
     // the others gain 22, l is 9, ls is 17 and fs is 11.
     if(r==0)r=70;else r+=22;
     if(g==0)g=70;else g+=22;
     if(b==0)b=70;else b+=22;

     switch(Area.Color[0]){
       case 2:{l=17;ls=2;}break;
       case 3:{l=9;ls=17;}break;
       case 4:{l=17;ls=2;}break;
       case 5:{l=17;ls=2;}break;
       case 6:{l=9;ls=17;}break;
       case 7:{l=9;ls=17;}break;
       case 8:{l=17;ls=2;}break;
     }
     fs=Area.Color[0]+8;
    }else{
     if(r==0)r=120;
     if(g==0)g=120;
     if(b==0)b=120;
     l=2;
     ls=17;
     fs=Area.Color[0]-8;
    }
   }else{
    // White channels are darkened by 32 and other non-zero channels are brightened by 32; pure
    // black becomes grey 50 so the frame is still visible.
    if(r==255)r-=32;else if(r!=0 )r+=32;
    if(g==255)g-=32;else if(g!=0 )g+=32;
    if(b==255)b-=32;else if(b!=0 )b+=32;
    if((b==0)&&(g==0)&&(r==0)){b=g=r=50; }
    l=Area.Color[6];
    ls=Area.Color[4];
    fs=Area.Color[3];
   }
   cfs=ColorS(r,g,b);
   
   // Bevel colours are chosen so that they contrast with the background index.
   if(Area.Color[0]==2)c1=Pantalla.TColorDes[10];else c1=Pantalla.TColorDes[2];
   if(Area.Color[0]<10)c2=Pantalla.TColorDes[17];else c2=Pantalla.TColorDes[9];
  }else{
   l=Area.Color[6];
   ls=Area.Color[4];
   fs=Area.Color[3];
   cfs=Pantalla.TColorDes[Area.Color[5]];

   c1=ParmSis.SacarColInv(Area.Color[5]-2,1);
   c2=ParmSis.SacarColInv(Area.Color[5]-2,2);
  }
  // Clearing pv makes every later PintaI skip Inicia.
  pv=false;
 }
 //*******************************************************************
 public void PintaI(Graphics g){
  int i;
  if(pv)Inicia();
  if(creafondo)Efecto(tm);
  PintaInicio(g);
  int xx,yy,ww,hh,x,y,w;
  // The frame starts below the title band when a title exists (tl), and half a line from the top
  // otherwise.
  if(tm){
   xx=SAvanceX+CorX;
   if(!tl)
     yy=SAvanceY/2+CorY;
   else
    {yy=(int)(1.5*SAvanceY+1.0);}
   hh=MuY(Area.TR)-yy-SAvanceY/2-CorY;
   ww=MuX(Area.TC-2)-2*CorX;
   g.setColor(cfs);g.fillRect(xx,yy,ww,hh);
   // Light edges go on the top and left and dark edges on the bottom and right, which makes the
   // frame look raised.
   g.setColor(c1);ww--;g.drawLine(xx,yy,xx+ww,yy);g.drawLine(xx,yy,xx, yy+hh);
   g.setColor(c2);g.drawLine(xx,yy+hh,xx+ww,yy+hh);g.drawLine(xx+ww,yy+hh,xx+ww,yy);
  }
  for(i=0;i<Area.Campo.length;i++){
   if(Area.Campo[i].Tipo!=1)continue;
   xx=CorX;
   yy=CorY;
   ww=MuX(Area.TC)-2*CorX;
   // The title band is taller when a frame is present so that it can overlap the frame's top.
   if(tm)hh=(int)(1.5*SAvanceY-CorY);else hh=SAvanceY-CorY-1;
   w=Pantalla.FMS.stringWidth(Area.Campo[i].InfA);
   x=(MuX(Area.TC)-w)/2;
   y=1+CorY+(hh-SAvanceY)/2;
   // The band is skipped only when a frame is drawn and the title colour matches the background.
   if(!tm||Area.Color[1]!=Area.Color[0]){
    Color m1,m2;
    m1=ParmSis.SacarColInv(Area.Color[1]-2,1);
    m2=ParmSis.SacarColInv(Area.Color[1]-2,2);
    g.setColor(Pantalla.TColorDes[Area.Color[1]]);
    g.fillRect(xx,yy,ww,hh);
    g.setColor(m1);
    g.drawLine(xx,yy,xx+ww,yy);
    g.drawLine(xx,yy,xx, yy+hh);
    g.setColor(m2);
    g.drawLine(xx,yy+hh,xx+ww,yy+hh);
    g.drawLine(xx+ww,yy,xx+ww,yy+hh);
   }
   // The box behind the title text uses the reversed bevel (dark on top) so that it looks sunken.
   if(bf!=null){
    g.setColor(Pantalla.TColorDes[Area.Color[0]]);
    g.fillRect(x-10,y-1,w+20,SAvanceY+5);
    g.setColor(c2);
    g.drawLine(x-10,y-1,x-10+w+20,y-1);
    g.drawLine(x-10,y-1,x-10,y-1+SAvanceY+5);
    g.setColor(c1);
    g.drawLine(x-10,y-1+SAvanceY+5,x-10+w+20,y-1+SAvanceY+5);
    g.drawLine(x-10+w+20,y-1+SAvanceY+5,x-10+w+20,y-1);
   }
   g.setColor(Pantalla.TColorDes[Area.Color[2]]);
   g.drawString(Area.Campo[i].InfA,x,y+Pantalla.DesfB+1);
   // Only the first type 1 field is drawn.
   break;
  }
 }
 //*******************************************************************
 public void paintComponent(Graphics g)
 {
  Rectangle r;
  Color m1,m2;
  int i,nc;
  boolean PonerSel;
  
  if(!Area.Revisada)return;
  g.setFont(Pantalla.FontPS);
  PintaI(g);
  PonUlt();
  PonerSel=false;
  nc=0;
  for(i=0;i<Area.Campo.length;i++)
  {
   if(Area.Campo[i].Tipo==4){
    // PonerSel stays in force for the type 5 fields after this option, so their text takes the
    // highlighted colour.
    PonerSel=false;
    if(i==ApCsS)PonerSel=true;
    // In paged mode, ci selects the highlight as well as ApCsS.
    if(nc==ci&&HayPag)PonerSel=true;
    if(PonerSel){
     r=RecCam(i+1);
     g.setColor(Pantalla.TColorDes[fs]);
     g.fillRect(r.x,r.y,r.width,r.height);
     // The highlight box gets its own bevel only when its fill matches the background and no frame
     // is drawn.
     if(Area.Color[0]==Area.Color[3]&&!tm){
      m1=ParmSis.SacarColInv(Area.Color[3]-2,1);
      m2=ParmSis.SacarColInv(Area.Color[3]-2,2);
      g.setColor(m1);
      g.drawLine(r.x,r.y,r.x+r.width-1,r.y);
      g.drawLine(r.x,r.y,r.x,r.y+r.height-1);
      g.setColor(m2);
      g.drawLine(r.x,r.y+r.height-1,r.x+r.width-1,r.y+r.height-1);
      g.drawLine(r.x+r.width-1,r.y,r.x+r.width-1,r.y+r.height-1);
     }
    }
    nc++;
   }
   
   if(Area.Campo[i].Tipo==5){
    if(Area.Campo[i].InfA.length()>0){
     int ColInf;
     
     ColInf = PonerSel ? ls : l;
     AttributedString AS1;
     AS1 = new AttributedString(Area.Campo[i].InfA);
     AS1.addAttribute(TextAttribute.FONT, Pantalla.FontPS);
     AS1.addAttribute(TextAttribute.FOREGROUND,Pantalla.TColorDes[ColInf]);
     // In type 3 areas, PosCS is a 1-based character position whose character is underlined,
     // presumably as the option's shortcut key; positions outside the text underline nothing.
     if(Area.Tipo==3){
      int pos=Area.Campo[i].PosCS;
      if(pos>=1&&pos<=Area.Campo[i].InfA.length())
       AS1.addAttribute(
       TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, pos-1,pos);
     }
     Graphics2D g2d = (Graphics2D) g;
     g2d.drawString(AS1.getIterator(),
         MuX(Area.Campo[i].C-dfx),
         MuY(Area.Campo[i].R)+Pantalla.DesfB);
    }
   }
  }
  PintaF(g);
 }

 //*******************************************************************
 public void BorrarCampos()
 {
  int i;
  
  for(i=0;i<Area.Campo.length;i++)
   if(Area.Campo[i].Tipo==5)
    Area.Campo[i].InfA=new String();
 }
 //*******************************************************************
 public synchronized void PintarArea()
 {
  // Clearing Escribir before repaint is part of what VS expects before painting.
  Escribir=false;
  repaint();
 }
 //*******************************************************************
 public void InicioLectura()
 {
  int i;
  
  Tiempo=-1;
  ApCsS=-1;
  for(i=0;i<Area.Campo.length;i++)Area.Campo[i].Seleccionable=false;
 }
 //*******************************************************************
 public boolean Lectura( int ind, int ncar, byte[] Inf )
 {
  int ApCsX=0,i,j,tc;
  
  if(Area.Tipo==3)
  {
   // Type 3 areas send exactly three indexes: the highlighted option, the first one and the last
   // one. Every option between the first and last becomes selectable.
   if(ncar!=6)return false;
   i=0;
   j=0;
   while(i<3)
   {
    ApCsX=Inf[j]*100+Inf[j+1]-1;
    if(ApCsX<0||ApCsX>=Area.Campo.length
      ||Area.Campo[ApCsX]==null
      ||Area.Campo[ApCsX].Tipo!=4)return false;
    if(i==0)ApCsS=ApCsX;
    if(i==1)ApCsP=ApCsX;
    if(i==2)ApCsU=ApCsX;
    i++;
    j+=2;
   }
   for(i=ApCsP;i<=ApCsU;i++)
    if(Area.Campo[i].Tipo==4)
     Area.Campo[i].Seleccionable=true;
  }
   else
  {
   // Otherwise the first byte is skipped and (ncar-1)/2 indexes follow; ncar of 7 gives 3. Only
   // the listed options become selectable; the first is highlighted, the second is the lower bound
   // and the largest is the upper bound.
   if(ncar<5)return false;
   tc=(ncar-1)/2;
   ApCsU=-1;
   i=0;
   j=1;
   while(i<tc)
   {
    ApCsX=Inf[j]*100+Inf[j+1]-1;
    if(ApCsX<0||ApCsX>=Area.Campo.length
      ||Area.Campo[ApCsX]==null
      ||Area.Campo[ApCsX].Tipo!=4)return false;
    if(i==0)ApCsS=ApCsX;
    if(i==1)ApCsP=ApCsX;
    if(ApCsX>ApCsU)ApCsU=ApCsX;
    Area.Campo[ApCsX].Seleccionable=true;
    i++;
    j+=2;
   }
  }

  // After a paged-mode click, the ci-th selectable option overrides the decoded highlight.
  if(hp){
   hp=false;
   int n=0;
   for(i=0;i<Area.Campo.length;i++){
    if(Area.Campo[i].Tipo == 4){
     if(Area.Campo[i].Seleccionable){
      if(n==ci){ApCsS=i;break;}
      n++;
     }
    }
   }
  }
  

  if(Area.TL>0) Tiempo=Area.TL;

  VSact=this;
  requestFocus();
  IndTFT=0;
  TNOP=0;
  PintarArea();
  // Keys typed before the read started are processed at once.
  ProcesarLectura(true);
  return true;
 }
 //*******************************************************************
 public synchronized void ProcesarLectura( boolean IndOp )
 {
  int ApCsI,IndFC,ApCsX,i,ColB;
  char CarTec;
  boolean BuscarOtro;
  
  if(!IndOp&&!HayLec)return;
  if(IndOp)HayLec=true;
  ApCsI=ApCsS;
  while(ApInfS<ApInfE)
  {
   // Each key restarts the timeout.
   if(Area.TL>0)Tiempo=Area.TL;
   IndFC=0;
   switch(InfLec[ApInfS])
   {
    case  1:IndFC=1;break;
    case  2:IndFC=2;break;
    case  3:IndFC=3;break;
    case  4:IndFC=4;break;
    case  5:IndFC=5;break;
    case  6:IndFC=6;break;
    case 10:IndFC=8;break;
    case 15:IndTFT=-1;break;
    case 16:IndFC=7;break;
    case 18:IndFC=4;break;
    default:
     // Codes 21 to 29 count only if their bit (code minus 21) is set in BitsTF; code 29 acts as
     // accept.
     if(InfLec[ApInfS]>=21&&InfLec[ApInfS]<=29)
     {
      i=InfLec[ApInfS]-21;
      if((Area.BitsTF&(1<<i))!=0)
      {
       IndTFT=InfLec[ApInfS]-20;
       if(IndTFT==9){
        IndFC=8;
        IndTFT=0;
       }
      }
     }
     else if(InfLec[ApInfS]>=32) // Si es imprimible el caracter
     {
      CarTec=InfLec[ApInfS];
      // Printable keys are upper-cased and accept the first selectable option whose CarSel
      // matches.
      if(CarTec>='a'&&CarTec<='z')CarTec-=32;
      for(i=ApCsP;i<=ApCsU;i++){
       if(Area.Campo[i].Tipo==4&&Area.Campo[i].Seleccionable&&
         Area.Campo[i].CarSel==CarTec){IndFC=8;ApCsS=i;break;}
      }
     }
   }
   ApInfS++;
   if(IndFC>0)
    switch(IndFC){
     case  1:ApCsS=ApCsP;break;
     case  2:ApCsS=ApCsU;break;
     // Previous and next wrap between the bounds. A step that finds no selectable option in that
     // direction leaves ApCsS unchanged.
     case  3:if(ApCsS==ApCsP)ApCsS=ApCsU;else
             for(i = ApCsS -1; i >= ApCsP; i--){
              if(Area.Campo[i].Tipo==4&&Area.Campo[i].Seleccionable){
               ApCsS=i;
               break;
              }
             }break;
     case  4:if(ApCsS==ApCsU)ApCsS=ApCsP;else
             for(i = ApCsS + 1; i <= ApCsU; i++){
              if(Area.Campo[i].Tipo==4&&Area.Campo[i].Seleccionable){
               ApCsS=i;
               break;
              }
             }
             break;
     case  5:
      // Busca hacia atras en la misma columna, dando una sola vuelta
      i=0;
      // Only options in the same column qualify; i counts wraps so the search stops after one full
      // pass.
      ColB=Area.Campo[ApCsS].C;
      BuscarOtro=true;
      ApCsX=ApCsS;
      while(BuscarOtro)
      {
       ApCsX--;
       if(ApCsX<ApCsP)
       {
        if(i>0)break;
        ApCsX=ApCsU;
        i++;
       }
       if(Area.Campo[ApCsX].Tipo==4&&Area.Campo[ApCsX].Seleccionable)
        if(Area.Campo[ApCsX].C==ColB){ApCsS=ApCsX;BuscarOtro=false;}
      }
      break;
     case  6:
      // Busca hacia adelante en la misma columna, dando una sola vuelta
      i=0;
      ColB=Area.Campo[ApCsS].C;
      BuscarOtro=true;
      ApCsX=ApCsS;
      while(BuscarOtro)
      {
       ApCsX++;
       if(ApCsX>ApCsU)
       {
        if(i>0)break;
        ApCsX=ApCsP;
        i++;
       }
       if(Area.Campo[ApCsX].Tipo==4&&Area.Campo[ApCsX].Seleccionable)
        if(Area.Campo[ApCsX].C==ColB) {ApCsS=ApCsX;BuscarOtro=false;}
      }
      break;
     case  7:ApCsS=ApCsM;break;
     // Accept turns ApCsS into its 1-based ordinal among all type 4 fields.
     case  8:for(i=0;i<=ApCsS;i++){
       if(Area.Campo[i].Tipo==4)TNOP+=1;
       }break;
    }
   // Codes after the deciding key stay unconsumed in the buffer.
   if(IndTFT!=0||TNOP!=0)break;
  }
  if(ApCsI!=ApCsS)PintarArea();
  if(IndTFT!=0||TNOP!=0)
  {
   // Code 15 is stored as -1 and reported as 21.
   if(IndTFT<0)IndTFT=20-IndTFT;
   HayLec=false;
   VSact=null;
   Tiempo=-1;
   // ApCsE keeps the accepted option for PasaLectura before the highlight is cleared.
   ApCsE=ApCsS;
   ApCsI=-1;
   ApCsS=-1;
   setCursor(Pantalla.TipoCursor[0]);
   PintarArea();
   // Type 6 fields with an image are told that the selection read has ended.
   for(i=0;i<Area.Campo.length;i++)
    if(Area.Campo[i].Tipo==6)
     if(Area.Campo[i].ima!=null)
      Area.Campo[i].ima.FinLecSel();
  }
 }
 //*******************************************************************
 public int PasaLectura( byte[] Buf )
 {
  Buf[0]=0;
  Buf[1]=7;
  Buf[2]=(byte)IndTFT;
  Buf[3]=(byte)(TNOP/100);
  Buf[4]=(byte)(TNOP%100);
  Buf[5]=(byte)((ApCsE+1)/100);
  Buf[6]=(byte)((ApCsE+1)%100);
  return 7;
 }
 
 /**
  * Op 1 is a pointer move, 2 is the pointer leaving the area and 3 is a left click. The pointer is
  * tested against option text boxes in paged mode and against field rectangles during a read.
  */
 public void VSMvaMouse(int Op, int x, int y){
  if(Op==1){
   Rectangle r;
   int i,X,Y;
   if(HayPag){
    Rectangle C = null;
    Rectangle R = null;
    int n = 0;
    for(i = 0; i < Area.Campo.length;i++){
     if(Area.Campo[i].Tipo == 4){
      if(n == ci){
       R = RecCam(i+1);
       break;
      }
      n++;
     }
    }
    n = 0;
    for(i=0;i<Area.Campo.length;i++){
     if(Area.Campo[i].Tipo == 4){
      r=RecCam(i+1);
      // Boxes are clipped at CSxi so that the pointer over the area's right edge does not hit an
      // option.
      if(r.x+r.width>CSxi-1)r.width=CSxi-r.x-1;
      if(x>=r.x&&y>=r.y&&x<=r.x+r.width&&y<=r.y+r.height){
       // Hovering moves ci only onto a different, non-blank option; the first box hit ends the
       // scan.
       if(n != ci && !RevCamBlanco(i)){
        C = RecCam(i+1);
        if(R == null)R = C;
        else R.add(C);
        ci=n; 
        repaint(R);
       }
       break;
      }
      n++;
     }
    }
   }
    else {
     if(!HayLec)return;
     for(i = ApCsP; i <= ApCsU; i++){
      if(Area.Campo[i].Tipo == 4 && Area.Campo[i].Seleccionable){
       ApCsM=i;
       for(int j = i+1; j < Area.Campo.length; j++){
        // Only the type 5 and 6 fields directly after the option belong to it.
        if(Area.Campo[j].Tipo != 5 && Area.Campo[j].Tipo!=6)break;
        X=x;Y=y;
        X-=MuX(Area.Campo[j].C);
        Y-=MuY(Area.Campo[j].R);
        if(X>=0&&Y>=0&&X<=MuX(Area.Campo[j].TC)&&Y<=MuY(Area.Campo[j].TR)){
         setCursor(Pantalla.TipoCursor[2]);
         // Code 16 makes ProcesarLectura highlight ApCsM, the option being scanned here.
         PonerInf(16);
         return;
        }
       }
      }
     }
  }
  // Reached whenever no option text is under the pointer, which restores the default cursor.
  setCursor(Pantalla.TipoCursor[0]);
  }else if(Op==2){
   setCursor(Pantalla.TipoCursor[0]);
  }else if(Op==3){
   int i,X,Y;
   if(HayPag){
    for(i=0;i<Area.Campo.length;i++){
     if(Area.Campo[i].Tipo==4){
      Rectangle r = RecCam(i+1);
      if(r.x+r.width>CSxi-1)r.width=CSxi-r.x-1;
      if(x>=r.x&&y>=r.y&&x<=r.x+r.width&&y<=r.y+r.height){
       // In paged mode, clicking any option box accepts the current ci through Flecha(9).
       Flecha(9);return;
      }
     }
    }
   }
    else {
     if(!HayLec)return;
     // During a read, only a click on the highlighted option's own fields accepts it, by passing
     // code 10.
     for(int j=ApCsS+1;j<Area.Campo.length;j++)
     {
      if(Area.Campo[j].Tipo!=5&&Area.Campo[j].Tipo!=6)break;
      X=x;Y=y;
      X-=MuX(Area.Campo[j].C);
      Y-=MuY(Area.Campo[j].R);
      if(X>=0&&Y>=0&&X<=MuX(Area.Campo[j].TC)&&Y<=MuY(Area.Campo[j].TR))
      {
       setCursor(Pantalla.TipoCursor[0]);
       PonerInf(10);
       break;
      }
     }
  }
 }
}
 /**
  * Forwards every pointer move to VSMvaMouse as op 1.
  */
 static class SelMouseEvM extends MouseMotionAdapter
 {
  final VSMVA owner;
  
  SelMouseEvM(VSMVA owner)
  {
   this.owner=owner;
  }
  
  public void mouseMoved(MouseEvent e)
  {
   int x=e.getX(),y=e.getY();
   owner.VSMvaMouse(1, x,y);
  }
 }
 /**
  * Forwards exits as op 2 and left clicks as op 3; a click first takes the keyboard focus.
  */
 static class SelMouseEv extends MouseAdapter
 {
  final VSMVA owner;
  
  SelMouseEv(VSMVA owner)
  {
   this.owner=owner;
  }

  public void mouseExited(MouseEvent e)
  {
   owner.VSMvaMouse(2, 0,0);
  }
  
  public void mouseClicked(MouseEvent e)
  {
   if(e.getButton()!=MouseEvent.BUTTON1)return;
   owner.requestFocus();
   int x=e.getX(),y=e.getY();
   owner.VSMvaMouse(3, x, y);
  }
 }
}
