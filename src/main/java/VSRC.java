/*
 * A Swing panel built on VS that paints a form of fields from Area and runs the keyboard and mouse
 * reading of its input fields. Lectura or Modificacion receives packed field numbers and sets the
 * current, first and last field indexes, then calls ProcesarLectura. ProcesarLectura takes codes
 * from InfLec between ApInfS and ApInfE and edits the current field through Modificar and
 * ProcMarcar, or moves between fields, until IndTFT becomes non-zero. PasaLectura then packs the
 * edited fields into a byte buffer. Mouse adapters select text, queue a jump to a clicked field,
 * or open the Fecha date dialog. These paths share the caret, selection and field-index fields,
 * together with marking state that is reached without an owner, such as HayMarcarEsc and ApCME.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Fields are told apart by Tipo. Labels are 1, input fields are 2 and overlay text is 3. Input
 * fields are further split by Lem: 1 is read by Lectura, 3 is modified by Modificacion, and 2 is
 * display-only and can be selected or scrolled with the mouse.
 */
class VSRC extends VS
{
  private static final long serialVersionUID = 1L;
  /**
   * Caret index taken from a mouse click. It is applied when the clicked field ApCsM becomes
   * current, either in Lectura or in IndFC case 7.
   */
  private int         PosCaretM;
  /**
   * PosCaret is a character index into the current field's InfA and may go past its end. XCaret
   * and YCaret are pixel coordinates computed by ManejoCaret with bit 4.
   */
  private int         PosCaret,XCaret,YCaret;
  /**
   * Poner means the caret is placed and Visible is its blink phase; the caret is painted only when
   * both are true. Grueso selects a caret width of 3 pixels instead of 2.
   */
  private boolean     Visible,Poner,Grueso;
  private Color       ColorCaret;
  /**
   * Indexes into Area.Campo, where -1 means none. ApCsL is the current field, ApCsP and ApCsU
   * bound navigation, ApCsM is the mouse target, and ApCsS and ApCsE save the field to return to
   * after a mouse detour.
   */
  private int         ApCsP,ApCsM,ApCsU,ApCsS,ApCsE,ApCsL;
  /**
   * Insertar makes typed characters insert instead of overwrite. IndR lets leaving the first field
   * end the read with IndTFT 90. HayMarcar marks an active selection in the current field, and
   * HayMarcarD marks that a mouse drag has recorded its anchor.
   */
  private boolean     Insertar,IndR,MousePendiente,EsModificacion,
                      HayMarcar,HayMarcarD;
  /**
   * PosMI is the selection anchor and PosMF its moving end; the two may be in either order. ApCsD
   * is the field where the drag anchor was taken.
   */
  private int         PosMI,PosMF,ApCsD;
  /**
   * Text of the last copy or cut. A paste uses it before it falls back to the system clipboard.
   */
  private String      InfMarcar;
  /**
   * While pv is true, the next PintaI runs Inicia. columna turns on frame detection and the
   * vertical centring of rows in Inicia.
   */
  private boolean     pv,columna;
  /**
   * All of these are computed in Inicia. fl is the field background, ll the text and caret colour,
   * c1 and c2 the field bevel, cc1 and cc2 the frame bevel, and cfg the header band fill, which is
   * null when there is no band.
   */
  private Color       fl,ll,c1,c2,cc1,cc2,cfg;
  private JFrame      JF;
  /**
   * Day, month and four-digit year written by the Fecha dialog. dfx is set to -1 when the dialog
   * window is closed.
   */
  private int         dfx,mfx,afx;
  /**
   * Row of the first input field, lowered by one when a top frame line exists. A positive value
   * means rows exist above the inputs.
   */
  private int         rv;
  /**
   * Pixel offsets from Inicia. dc is added to the y of input fields, the overlay and the caret,
   * and dt is added to the y of labels.
   */
  private int         dc,dt;
  /**
   * Frame style. 0 draws no frame, odd values draw a plain frame, and even values (2, 4, 6) add a
   * header band.
   */
  private int         tpc;

  public void Flecha(int op)
  {
  }

  /**
   * Sets every field index to -1, meaning none yet. It sets pv so the first paint runs Inicia, and
   * it attaches both mouse adapters to this panel.
   */
  public VSRC(byte[] Inf,JFrame JF,boolean columna)
  {
    super(Inf);
    this.JF      = JF;
    this.columna = columna;

    tpc          = 0;
    PosCaret     = 0;
    Poner        = false;
    Grueso       = true;
    PosCaretM    = 0;
    ApCsP        = -1;
    ApCsM        = -1;
    ApCsU        = -1;
    ApCsS        = -1;
    ApCsE        = -1;
    ApCsL        = -1;
    IndR         = false;
    Insertar     = false;
    MousePendiente = false;
    EsModificacion = false;
    HayMarcar    = false;
    HayMarcarD   = false;
    InfMarcar    = null;
    pv           = true;
    addMouseListener(new RCTMouseEv(this));
    addMouseMotionListener(new RCTMouseEvM(this));
  }

  /**
   * Draws the background box of field id shifted down by dy. The box is inset 2 pixels at top and
   * bottom, filled with f, and given c1 top and left edges and c2 bottom and right edges as a
   * bevel.
   */
  private void pntfnd(Graphics g,int id,Color f,int dy)
  {
    int x=MuX(Area.Campo[id].C);
    int y=MuY(Area.Campo[id].R)+2+dy;
    int w=MuX(Area.Campo[id].TC);
    // One-column fields get 2 extra pixels so the box is not narrower than a character.
    if(Area.Campo[id].TC==1)
      w+=2;
    int h=MuY(Area.Campo[id].TR)-4;

    g.setColor(f);
    g.fillRect(x,y,w,h);
    g.setColor(c1);
    g.drawLine(x,y,x+w-1,y);
    g.drawLine(x,y,x,y+h-1);
    g.setColor(c2);
    g.drawLine(x,y+h,x+w,y+h);
    g.drawLine(x+w,y+h,x+w,y);
  }

  /**
   * Paints in layers. First the background, frame and labels, then the input fields, then Tipo 3
   * text over them, then the caret, and PintaF last so its drawing lies on top of all the rest.
   */
  public void paintComponent(Graphics g)
  {
    // Nothing is drawn until Area has been checked.
    if(!Area.Revisada)
      return;

    g.setFont(Pantalla.FontPS);
    PintaI(g);

    for(int i=0;i<Area.Campo.length;i++)
    {
      if(Area.Campo[i].Tipo==2)
      {
        // Display-only fields (Lem 2) use palette entry Area.Color[5] as their background, and all
        // other input fields use fl.
        Color cf=Area.Campo[i].Lem!=2?fl:Pantalla.TColorDes[Area.Color[5]];
        g.setFont(Pantalla.FontPX);
        // kl keeps only bit 8 of Ind. The box is skipped only for a Lem 2 field whose background
        // equals the screen colour and whose bit 8 is set; such text sits directly on the screen.
        int kl=Area.Campo[i].Ind;
        kl&=8;
        if(Area.Campo[i].Lem!=2 ||
          (Area.Campo[i].Lem==2 &&
           Area.Color[0]!=Area.Color[5]) || kl==0)
          pntfnd(g,i,cf,dc);
        Color cl;
        if(Area.Campo[i].Lem==2)
          cl=Pantalla.TColorDes[Area.Color[6]];
        else
          cl=ll;
        // Takes the selection path when this field is the current field of a read with a keyboard
        // selection, or when it is the field of the shared mouse selection in this same Area.
        if((HayMarcar  && HayLec        && i==ApCsL) || 
           (HayMarcarEsc && ApCME==i && AMarcar==Area))
        {
          int x=2+MuX(Area.Campo[i].C);
          int y=MuY(Area.Campo[i].R)+Pantalla.DesfB+dc;
          int cxi,cxf;
          cxi=cxf=0;
          if(HayMarcar)
          {
            cxi=PosMI;
            cxf=PosMF;
            if(cxf<cxi)
            {
              cxi=PosMF;
              cxf=PosMI;
            }
          }
          // A mouse selection is assigned second, so it wins over a keyboard selection when both
          // flags are set. Each range is first put in ascending order.
          if(HayMarcarEsc)
          {
            cxi=PosMEI;
            cxf=PosMEF;
            if(cxf<cxi)
            {
              cxi=PosMEF;
              cxf=PosMEI;
            }
          }
          char[] InfC=null;
          int lon=0;
          int pc=0;
          // Text and P1CD are read under CSX, the same lock Modificar holds while it changes a
          // scrolled field, so both values come from one moment.
          synchronized(Area.Campo[i].CSX)
          {
            String SX=Area.Campo[i].SacarInfA();
            lon=SX.length();
            InfC=new char[lon];
            SX.getChars(0,lon,InfC,0);
            // Turns field positions into positions within the visible text by subtracting the
            // scroll start P1CD, then clamps them. For example, with P1CD 5, selection 7..12 and
            // visible length 4, cxi becomes 2 and cxf becomes 3. A selection that ends left of the
            // view gives cxf -1, which leaves C2 empty.
            pc=Area.Campo[i].P1CD;
            cxi-=pc;
            if(cxi<0)
              cxi=0;
            if(cxi>lon)
              cxi=lon;
            cxf-=pc;
            if(cxf<0)
              cxf=-1;
            if(cxf>lon-1)
              cxf=lon-1;
          }
          // Splits the visible text into C1 before, C2 selected and C3 after the selection. The
          // measured widths place each piece.
          String C1=null;
          if(cxi>0)
            C1=new String(InfC,0,cxi);
          String C2=null;
          if(cxi<=cxf)
            C2=new String(InfC,cxi,cxf-cxi+1);
          String C3=null;
          if(cxf+1<lon)
            C3=new String(InfC,cxf+1,lon-cxf-1);
          int lc1=0;
          if(C1!=null)
            lc1=Pantalla.FMX.stringWidth(C1);
          int lc2=0;
          if(C2!=null)
            lc2=Pantalla.FMX.stringWidth(C2);
          // The selection is drawn inverted. A rectangle is filled in the text colour, and C2 is
          // then drawn over it in the background colour cf.
          g.setColor(cl);
          int yy=MuY(Area.Campo[i].R);
          int h=MuY(Area.Campo[i].TR);
          // Uses the same 2-pixel inset as the box from pntfnd, so the highlight fills the box
          // exactly.
          if(Area.Campo[i].Lem!=2 ||
            (Area.Campo[i].Lem==2 &&
             Area.Color[0]!=Area.Color[5]) || kl==0)
          {
            yy+=2;
            h-=4;
          }
          if(lc2>0)
            g.fillRect(x+lc1,yy,lc2,h);
          if(C1!=null)
            g.drawString(C1,x,y);
          if(C3!=null)
            g.drawString(C3,x+lc1+lc2,y);
          if(C2!=null)
          {
            g.setColor(cf);
            g.drawString(C2,x+lc1,y);
          }
        }
        else
        {
          g.setColor(cl);
          // Ind bit 1 masks the text. One asterisk is drawn per character of InfA, capped at 20,
          // and nothing is drawn for empty text.
          if((Area.Campo[i].Ind&1)==0)
            g.drawString(Area.Campo[i].SacarInfA(),2+MuX(Area.Campo[i].C),
            MuY(Area.Campo[i].R)+Pantalla.DesfB+dc);
          else
          {
            String Astm=new String("********************");
            int lon=Area.Campo[i].InfA.length();
            if(lon!=0)
            {
              if(lon>20)
                lon=20;
              String Ast=Astm.substring(0,lon);
              g.drawString(Ast,2+MuX(Area.Campo[i].C),
                           MuY(Area.Campo[i].R)+Pantalla.DesfB+dc);
            }
          }
        }
      }
    }

    // Tipo 3 text is drawn in a second pass, so it appears over any input field drawn in the first
    // pass.
    for(int i=0;i<Area.Campo.length;i++)
    {
      if(Area.Campo[i].Tipo==3)
      {
        g.setColor(Pantalla.TColorDes[Area.Color[2]]);
        g.drawString(Area.Campo[i].InfA,2+MuX(Area.Campo[i].C),
                     MuY(Area.Campo[i].R)+Pantalla.DesfB+dc);
      }
    }

    // Uses the non-short-circuit &, which gives the same result as && here because both operands
    // are plain booleans.
    if(Poner&Visible)
    {
      g.setColor(ColorCaret);
      g.fillRect(XCaret,YCaret,Grueso?3:2,Pantalla.DesfB-3);
    }

    super.PintaF(g);
  }

  /**
   * Empties InfA and resets the scroll start of every input and overlay field. It does not
   * repaint, so the caller must trigger a paint.
   */
  public  void BorrarCampos()
  {
    for(int i=0;i<Area.Campo.length;i++)
    {
      if(Area.Campo[i].Tipo==2||Area.Campo[i].Tipo==3)
      {
        Area.Campo[i].InfA=new String();
        Area.Campo[i].P1CD=0;
      }
    }
  }

  /**
   * Computes the colours and, when columna is set, the frame style and offsets. PintaI runs it
   * when pv or creafondo is set, and it clears pv at the end.
   */
  private void Inicia()
  {
    dc=dt=0;
    // When the field background differs from both the screen and the text colour, palette colours
    // are used directly. The bevel comes from SacarColInv using index Color[3]-2.
    if(Area.Color[0] != Area.Color[3] && Area.Color[3] != Area.Color[4])
    {
      ll = Pantalla.TColorDes[Area.Color[4]];
      fl = Pantalla.TColorDes[Area.Color[3]];
      c1 = ParmSis.SacarColInv(Area.Color[3] - 2, 1);
      c2 = ParmSis.SacarColInv(Area.Color[3] - 2, 2);
    }
    else
    {
      // Definimos cual sera el color de fondo de la pantalla
      int r, g, b;
      r = Pantalla.TColorDes[Area.Color[0]].getRed();
      g = Pantalla.TColorDes[Area.Color[0]].getGreen();
      b = Pantalla.TColorDes[Area.Color[0]].getBlue();

      int l1, l2;
      l1 = 0;
      l2 = 15;

      // l1 and l2 choose the bevel palette entries, offset by 2 at the end, and they depend on the
      // screen colour index. For example, screen index 2 gives entries 10 and 17.
      if(Area.Color[0] == 2)
      {
        l1 = 8;
        l2 = 15;
      }
      else if(Area.Color[0] == 9)
      {
        l2 = 8;
      }
      else if(Area.Color[0] == 10)
      {
        l2 = 7;
      }
      else if(Area.Color[0] == 17)
      {
        l2 = 7;
      }

      // When the field background equals the text colour, a light background is derived from the
      // screen colour. In the default branch each zero channel becomes 190 and any other becomes
      // 255, so (0,0,128) gives (190,190,255).
      if(Area.Color[3] == Area.Color[4])
      {
        if(Area.Color[0] == 2 || Area.Color[0] == 9 || Area.Color[0] == 10)
        {
          b = 255;
          g = 255;
          r = 255;
        }
        else if(Area.Color[0] == 17)
        {
          b = 235;
          g = 235;
          r = 235;
        }
        else
        {
          r = r == 0 ? 190 : 255;
          g = g == 0 ? 190 : 255;
          b = b == 0 ? 190 : 255;
        }
      }
      else
      {
        // Otherwise each channel shifts 32 toward the middle. 255 becomes 223, other non-zero
        // values rise by 32 and 0 stays 0, so (128,0,255) gives (160,0,223). Pure black becomes
        // grey 50 so the box stays visible.
        if(r == 255)
        {
          r -= 32;
        }
        else if(r != 0)
        {
          r += 32;
        }

        if(g == 255)
        {
          g -= 32;
        }
        else if(g != 0)
        {
          g += 32;
        }

        if(b == 255)
        {
          b -= 32;
        }
        else if(b != 0)
        {
          b += 32;
        }

        if(r == 0 && g == 0 && b == 0)
        {
          b = g = r = 50;
        }
      }

      fl = ColorS(r, g, b);
      ll = Pantalla.TColorDes[Area.Color[4]];

      c1 = Pantalla.TColorDes[l1 + 2];
      c2 = Pantalla.TColorDes[l2 + 2];

    }

    // The caret uses the text colour.
    ColorCaret = ll;

    // Looks for full-edge lines. A vertical line at x 0 or at Area.TC, or a horizontal line at y 0
    // or at Area.TR, counts as a frame side.
    if(columna)
    {
      tpc=0;
      boolean min,msu,mde,miz;
      min=msu=mde=miz=false;
      for(int i=0;i<Area.Linea.length;i++)
      {
        if(Area.Linea[i].Xi==Area.Linea[i].Xf)
        {
          if(Area.Linea[i].Xi==0)
            miz = true;
          else if(Area.Linea[i].Xi==Area.TC)
            mde = true;
        }
        if(Area.Linea[i].Yi==Area.Linea[i].Yf)
        {
          if(Area.Linea[i].Yi==0)
            msu = true;
          else if(Area.Linea[i].Yi==Area.TR)
            min = true;
        }
      }
      // tpc is 1 for all four sides, 3 for the left, right and bottom sides, and 5 for the left,
      // right and top sides. Any other combination keeps tpc at 0, and no frame or centring
      // follows.
      if(miz&&mde&&msu&&min)
        tpc=1;
      else if(miz&&mde&&min)
        tpc=3;
      else if(miz&&mde&&msu)
        tpc=5;
      int ra=0;
      int tr=0;
      // Scans the input fields in array order. rv takes the first field's row, and tr counts that
      // row plus each change of row from one input field to the next.
      if(tpc>0)
      {
        rv=-1;
        for(int i=0;i<Area.Campo.length;i++)
        {
          if(Area.Campo[i].Tipo==2)
          {
            if(rv==-1)
            {
              ra=rv=Area.Campo[i].R;
              tr=1;
            }
            if(Area.Campo[i].R!=ra)
            {
              ra=Area.Campo[i].R;
              tr++;
            }
          }
        }
        // A top line uses one row, so rv drops by one. If rows remain above the first input field,
        // tpc becomes even (2, 4 or 6) and PintaI draws a header band.
        if(msu)
        {
          rv--;
        }
        if(rv>0)
        {
          tpc++;
        }
        // w is the frame inset, half of SAvanceX. For odd styles dc centres the input rows: with
        // MuY(TR) 200, w 5 and MuY(tr) 60, (200-10-1-60)/2 = 64 and 64+6 gives 70. Styles 1 and 5
        // then lift it by one SAvanceY.
        int w=SAvanceX/2;
        switch(tpc)
        {
          case 1:
          case 3:
          case 5:
            dt=0;
            dc=MuY(Area.TR)-(2*w)-1-MuY(tr);
            dc/=2;
            dc+=(w+1);
            if(tpc==5||tpc==1)
              dc-=SAvanceY;
            break;
          // Even styles also subtract the header rows MuY(rv) plus 3 before halving. dt pushes
          // labels w+1 pixels down, and both offsets lose one SAvanceY in styles 2 and 6.
          case 2:
          case 4:
          case 6:
            dt=w+1;
            dc=MuY(Area.TR)-(2*w)-MuY(rv)-3-MuY(tr);
            dc/=2;
            dc+=(dt+2);
            if(tpc==6||tpc==2)
            {
              dt-=SAvanceY;
              dc-=SAvanceY;
            }
            break;
        }
        // The band fill is the label background Color[1]. When that equals the screen colour, a
        // 32-step shifted variant is used instead, with black becoming grey 32, so the band stands
        // out.
        if(tpc==2||tpc==4||tpc==6)
        {
          if(Area.Color[0]==Area.Color[1])
          {
            int r,g,b;
            r=Pantalla.TColorDes[Area.Color[0]].getRed();
            g=Pantalla.TColorDes[Area.Color[0]].getGreen();
            b=Pantalla.TColorDes[Area.Color[0]].getBlue();
            if(r==255)
            {
              r-=32;
            }
            else if(r!=0)
            {
              r+=32;
            }
            if(g==255)
            {
              g-=32;
            }
            else if(g!=0)
            {
              g+=32;
            }
            if(b==255)
            {
              b-=32;
            }
            else if(b!=0)
            {
              b+=32;
            }
            if(r==0&&g==0&&b==0)
            {
              b=g=r=32;
            }
            cfg=ColorS(r,g,b);
          }
          else
            cfg=Pantalla.TColorDes[Area.Color[1]];
        }
        else
          cfg=null;
      }
      // The frame bevel follows the screen colour and is set whenever columna is on, even when tpc
      // stays 0.
      cc1=ParmSis.SacarColInv(Area.Color[0]-2,1);
      cc2=ParmSis.SacarColInv(Area.Color[0]-2,2);
    }
    // Later paints skip Inicia until creafondo is set again.
    pv=false;
  }

  /**
   * Paints everything under the fields: the background through PintaInicio, the frame if tpc is
   * positive, and then the labels.
   */
  public void PintaI(Graphics g)
  {
    // creafondo forces the colours to be recomputed and Efecto(false) to run before the background
    // is painted.
    if(pv||creafondo)
      Inicia();
    if(creafondo)
      Efecto(false);

    PintaInicio(g);
    if(tpc>0)
    {
      // The frame is a rectangle inset by SAvanceX/2 on every side, with cc2 on the top and left
      // and cc1 on the bottom and right.
      if(tpc==1||tpc==3||tpc==5)
      {
        int y,h,w,x;
        x=y=SAvanceX/2;
        w=MuX(Area.TC)-(2*x);
        h=MuY(Area.TR)-(2*y);
        g.setColor(cc2);
        g.drawLine(x,y,x+w,y);
        g.drawLine(x,y,x,y+h);
        g.setColor(cc1);
        g.drawLine(x,y+h,x+w,y+h);
        g.drawLine(x+w,y+h,x+w,y);
      }
      // Even styles first fill a band SAvanceY+3 high under the top edge, then close it with a
      // two-tone double line below the band.
      if(tpc==2||tpc==4||tpc==6)
      {
        int y,h,w,x;
        x=y=SAvanceX/2;
        w=MuX(Area.TC)-(2*x);
        h=MuY(Area.TR)-(2*y);
        if(cfg != null)
        {
          g.setColor(cfg);
          g.fillRect(x,y,w,SAvanceY+3);
        }
        g.setColor(cc2);
        g.drawLine(x,y,x+w,y);
        g.drawLine(x,y,x,y+h);
        g.drawLine(x,y+SAvanceY+3,x+w,y+SAvanceY+3);
        g.setColor(cc1);
        g.drawLine(x,y+h,x+w,y+h);
        g.drawLine(x+w,y+h,x+w,y);
        g.drawLine(x,y+SAvanceY+4,x+w,y+SAvanceY+4);
      }
    }

    // Labels are moved down by dt. Their background is filled only when it differs from the screen
    // colour and no column frame is in use.
    for(int i=0;i<Area.Campo.length;i++)
    {
      if(Area.Campo[i].Tipo==1)
      {
        int x = MuX(Area.Campo[i].C);
        int y = MuY(Area.Campo[i].R)+dt;
        // With columna set, labels are drawn straight on the screen or band colour.
        if(Area.Color[0]!=Area.Color[1] && !columna)
        {
          g.setColor(Pantalla.TColorDes[Area.Color[1]]);
          g.fillRect(x,y,MuX(Area.Campo[i].TC),MuY(Area.Campo[i].TR));
        }
        g.setColor(Pantalla.TColorDes[Area.Color[2]]);
        g.drawString(Area.Campo[i].InfA,x,y+Pantalla.DesfB);
      }
    }
  }

  /**
   * Dropping Escribir and the shared mouse selection before the full repaint means a new read
   * starts without a stale highlight.
   */
  public synchronized void PintarArea()
  {
    Escribir   = false;
    HayMarcarEsc = false;
    repaint();
  }

  /**
   * Op is a bit set handled in this order: 1 toggles blinking, 2 removes the caret, 4 recomputes
   * its position and 8 shows it. For example, 14 is 2+4+8, which erases the old caret, places it
   * again and shows it. The method does nothing outside a read.
   */
  public synchronized void ManejoCaret(int Op)
  {
    if(!HayLec)
      return;

    if((Op&1) != 0)
      if(Poner)
        if(Visible)
        {
          Visible=false;
          repaint(XCaret,YCaret,3,Pantalla.DesfB-3);
        }
        else
        {
          Visible=true;
          repaint(XCaret,YCaret,3,Pantalla.DesfB-3);
        }

    // Repaints the old rectangle before any bit-4 move, so no caret is left behind.
    if((Op&2) != 0)
      if(Poner)
      {
        Poner=Visible=false;
        repaint(XCaret,YCaret,3,Pantalla.DesfB-3);
      }

    // Places the caret 2 pixels into the current field and lowers it by dc like the field text. It
    // starts thick and hidden.
    if((Op&4) != 0)
    {
      Poner=true;
      Visible=false;
      Grueso=true;
      XCaret=2+MuX(Area.Campo[ApCsL].C);
      YCaret=MuY(Area.Campo[ApCsL].R)+4+dc;
      int pc=Area.Campo[ApCsL].P1CD;
      // The caret is offset only when it lies past the scroll start and the field is not masked.
      // Masked fields keep the caret at their left edge.
      if(PosCaret>0&&PosCaret>pc&&(Area.Campo[ApCsL].Ind&1)==0)
      {
        String SX;
        int lon=Area.Campo[ApCsL].InfA.length();
        // Measures the text from the scroll start P1CD up to the caret, or up to the end of the
        // text if the caret lies beyond it.
        if(PosCaret<lon)
          SX=Area.Campo[ApCsL].InfA.substring(pc,PosCaret);
        else
          SX=Area.Campo[ApCsL].InfA.substring(pc,lon);
        int lonx=Pantalla.FMX.stringWidth(SX);
        // A caret beyond the text adds one space width per missing character. For example, with
        // text "abc", P1CD 0 and PosCaret 5, the offset is the width of "abc" plus two spaces.
        if(PosCaret>lon)
        {
          SX=new String(" ");
          lonx+=Pantalla.FMX.stringWidth(SX)*(PosCaret-lon);
        }
        // In a scrolled field (TC different from NC), once the width reaches the last visible
        // column the caret is pinned TC-7 pixels in, near the right edge, and drawn thick.
        if(lonx>=(MuX(Area.Campo[ApCsL].TC-1)-2)&&
           Area.Campo[ApCsL].TC!=Area.Campo[ApCsL].NC)
        {
          XCaret+=(MuX(Area.Campo[ApCsL].TC)-7);
          Grueso=true;
        }
        else
        {
          XCaret+=lonx;
          Grueso=false;
        }
      }
    }

    // Bit 8 only reveals a caret that was already placed.
    if((Op&8) != 0)
      if(Poner)
      {
        Visible=true;
        repaint(XCaret,YCaret,3,Pantalla.DesfB-3);
      }
  }

  /**
   * Prepares a new read. Every field is marked not edited and not sent and gets
   * PonerPorLeer(true), and the timer and upper indexes are reset.
   */
  public void InicioLectura()
  {
    Tiempo=-1;
    ApCsU=-1;
    ApCsS=-1;
    ApCsE=-1;
    for(int i=0;i<Area.Campo.length;i++)
    {
      Area.Campo[i].Leido       = false;
      Area.Campo[i].Enviado     = false;
      Area.Campo[i].PonerPorLeer(true);
    }
  }

  /**
   * A non-zero ind routes to Modificacion. Inf[0] is a flag that sets IndR, and after it come
   * pairs of bytes holding a 1-based field number as hundreds and units. For example, [0,0,3,0,7]
   * lists fields 2 and 6, which become ApCsL and ApCsP.
   */
  public boolean  Lectura(int ind,int ncar,byte[] Inf)
  {
    if(ind!=0)
      return(Modificacion(ncar,Inf));

    // Five bytes is the minimum, one flag byte plus two pairs. tc=(ncar-1)/2 ignores a trailing
    // odd byte.
    int ApCsX=0;
    if(ncar<5)
      return(false);

    // Inf[0] is kept here and only turned into IndR further down.
    int indr=Inf[0];
    int tc=(ncar-1)/2;

    // When CXC is set and no mouse jump is pending, the upper bound is rebuilt from this list.
    if(!MousePendiente&&Pantalla.CXC)
      ApCsU=-1;
    int i=0;
    int j=1;
    while(i<tc)
    {
      ApCsX=Inf[j]*100+Inf[j+1]-1;

      // Checks each pair in turn. A pair that is not a Lem 1 input field rejects the call, but
      // fields listed before it have already been updated.
      if(ApCsX<0||ApCsX>=Area.Campo.length||Area.Campo[ApCsX]==null||
         Area.Campo[ApCsX].Tipo!=2||Area.Campo[ApCsX].Lem!=1)
        return(false);

      if(i==0)
        ApCsL=ApCsX;
      if(i==1)
        ApCsP=ApCsX;
      Area.Campo[ApCsX].PonerPorLeer(false);
      i++;
      j+=2;
    }
    if(ApCsX>ApCsU)
      ApCsU=ApCsX;

    PosCaret=0;
    // A pending click on a field before ApCsP is resolved here. If the new current field is the
    // clicked one, its caret position is restored and the fields after the list up to ApCsU get
    // PonerPorLeer(false). ApCsS remembers the field so that IndFC 4 can return to ApCsE.
    if(MousePendiente)
    {
      if(ApCsM==ApCsL)
      {
        PosCaret=PosCaretM;
        for(i=ApCsX+1;i<=ApCsU;i++)
          Area.Campo[i].PonerPorLeer(false);
      }
      ApCsM=-1;
      ApCsS=ApCsL;
      MousePendiente=false;
    }
    // Without CXC, ApCsU becomes the highest index whose PorLeer is true.
    if(!Pantalla.CXC)
    {
      for(i=Area.Campo.length-1;i>=0;i--)
        if(Area.Campo[i].PorLeer)
        {
          ApCsU=i;
          break;
        }
    }

    Insertar=false;
    IndR=false;
    if(indr!=0)
      IndR=true;

    if(Area.TL>0)
      Tiempo=Area.TL;

    // Makes this panel the active view and takes focus. It sets IndTFT to 0 so the reading loop
    // runs, clears the old mouse selection, and then processes any codes already queued.
    VSact  = this;
    requestFocus();
    IndTFT = 0;
    EsModificacion=false;
    PintarArea();
    ProcesarLectura(true);
    return(true);
  }

  /**
   * Uses the same pair format as Lectura but with no flag byte, starting at inf[0], and requires
   * Lem 3 fields. Four bytes, meaning two pairs, is the minimum. Listed fields get PorLeer=true
   * directly.
   */
  public boolean Modificacion(int ncar,byte inf[])
  {
    int ApCsX=0;
    if(ncar<4)
      return(false);

    // For example, [0,2,0,5] lists fields 1 and 4. Field 1 becomes ApCsL and field 4 becomes
    // ApCsP.
    int tc = ncar / 2;

    int i=0,j=0;
    while (i<tc) {
      ApCsX=inf[j]*100+inf[j+1]-1;
      if(ApCsX<0||ApCsX>=Area.Campo.length||Area.Campo[ApCsX]==null||
         Area.Campo[ApCsX].Tipo!=2||Area.Campo[ApCsX].Lem!=3)
        return(false);
      if(i==0)
        ApCsL=ApCsX;
      if(i==1)
        ApCsP=ApCsX;
      // Sets the flag directly instead of through PonerPorLeer, as Lectura does.
      Area.Campo[ApCsX].PorLeer=true;
      i++;
      j+=2;
    }
    if(ApCsX>ApCsU)
      ApCsU=ApCsX;

    PosCaret=0;
    MousePendiente=false;

    Insertar=false;
    IndR=false;

    if(Area.TL>0)
      Tiempo=Area.TL;

    VSact  = this;
    requestFocus();
    IndTFT = 0;
    EsModificacion=true;
    // AceptarF9 is raised only when Pantalla.IF9 is set and is never cleared here.
    if(Pantalla.IF9)
      AceptarF9=true;
    PintarArea();
    ProcesarLectura(true);
    return(true);
  }

  /**
   * IndOp true starts a read, while false resumes one only if HayLec is still set. Each code
   * either edits the field, moves the caret, or sets IndFC to request a field change. The loop
   * runs until the queue is empty, which keeps the read open, or until IndTFT becomes non-zero,
   * which ends it.
   */
  public synchronized void ProcesarLectura(boolean IndOp)
  {
    int  ApCsX=0;
    char Dum=' ';
    int  IndFC;

    // With IndOp false and no read open, the call returns at once.
    if(!IndOp&&!HayLec)
      return;
    if(IndOp)
      HayLec=true;

    do{
      // Running out of codes leaves HayLec set, so a later call resumes at the same field and
      // caret. A visible selection keeps the caret hidden.
      if(ApInfS>=ApInfE)
      {
        if(!HayMarcar)
          ManejoCaret(14);
        return;
      }
      if(Area.TL>0)
        Tiempo=Area.TL;
      IndFC=0;
      // Any code below 500 first clears a selection. Codes 500 to 505 are the selection, copy, cut
      // and paste operations.
      if(HayMarcar && InfLec[ApInfS]<500)
        ProcMarcar(1);
      switch(InfLec[ApInfS])
      {
        case 1:
          IndFC=1;
          break;
        case 2:
          IndFC=2;
          break;
        // Code 3 moves the caret left and scrolls the field with Centrar. At position 0 it becomes
        // a request for the previous field.
        case 3:
          if(PosCaret>0)
          {
            PosCaret--;
            Area.Campo[ApCsL].Centrar(2,PosCaret,this);
          }
          else
            IndFC=3;
          break;
        // Code 4 stops at NC-1, the last column the field can hold, and then asks for the next
        // field.
        case 4:
          if(PosCaret<(Area.Campo[ApCsL].NC-1))
          {
            PosCaret++;
            Area.Campo[ApCsL].Centrar(1,PosCaret,this);
          }
          else
            IndFC=4;
          break;
        case 5:
          IndFC=5;
          break;
        case 6:
          IndFC=6;
          break;
        // In a modification read with CXC and without IF9, code 10 ends the read. IndTFT 9 is
        // later turned back into 0. Otherwise code 10 moves on like code 4.
        case 10:
          if(EsModificacion&&Pantalla.CXC&&!Pantalla.IF9)
            IndTFT=9;
          else
            IndFC=4;
          break;
        // -1 becomes 21 after the loop, since 20-(-1)=21.
        case 15:
          IndTFT=-1;
          break;
        case 16:
          IndFC=7;
          break;
        // Code 8 deletes the character before the caret and code 19 deletes the one under it. Code
        // 20 toggles insert mode.
        case 8:
          if(PosCaret==0)
            break;
          Modificar(1,PosCaret-1,Dum);
          PosCaret--;
          break;
        case 18:
          IndFC=4;
          break;
        case 19:
          Modificar(1,PosCaret,Dum);
          break;
        // The insert toggle carries no other state and is reset to false on every field change.
        case 20:
          if(Insertar)
            Insertar=false;
          else
            Insertar=true;
          break;
        // Codes 30 and 31 move the caret to the start and end of the text, and Centrar scrolls the
        // field to match.
        case 30:
          PosCaret=0;
          Area.Campo[ApCsL].Centrar(3,PosCaret,this);
          break;
        case 31:
          PosCaret=Area.Campo[ApCsL].InfA.length();
          Area.Campo[ApCsL].Centrar(4,PosCaret,this);
          break;
        case 500:
          ProcMarcar(2);
          break;
        case 501:
          ProcMarcar(3);
          break;
        case 502:
          ProcMarcar(4);
          break;
        case 503:
          ProcMarcar(5);
          break;
        case 504:
          ProcMarcar(6);
          break;
        case 505:
          ProcMarcar(7);
          break;
        // Codes 21 to 29 end the read only if the matching bit of Area.BitsTF is set. For example,
        // code 23 needs bit 2 and sets IndTFT to 3. Other codes below 32 are ignored.
        default:
          if(InfLec[ApInfS]>=1&&InfLec[ApInfS]<=6)
            IndFC=InfLec[ApInfS];
          else
          {
            // A code 21 to 29 whose bit is clear is dropped without any effect.
            if(InfLec[ApInfS]>=21&&InfLec[ApInfS]<=29)
            {
              int i=InfLec[ApInfS]-21;
              if((Area.BitsTF&(1<<i))!=0)
                IndTFT=InfLec[ApInfS]-20;
            }
            else if(InfLec[ApInfS]<32)
              break;
            else
            {
              // Codes of 32 and above are typed characters. They are written through Modificar in
              // insert or overwrite mode.
              if(Insertar)
                Modificar(2,PosCaret,InfLec[ApInfS]);
              else
                Modificar(3,PosCaret,InfLec[ApInfS]);
              // After each character the whole field text is compared with up to 8 CondEjec
              // strings, stopping at the first null. An exact match ends the read.
              for(int i=0;i<8;i++)
              {
                if(Area.CondEjec[i]==null)
                  break;
                if(Area.Campo[ApCsL].InfA.compareTo(Area.CondEjec[i])==0)
                  IndTFT=9;
              }
              // Filling the last column (NC) moves on to the next field automatically.
              PosCaret++;
              if(PosCaret>=Area.Campo[ApCsL].NC)
                IndFC=4;
            }
          }
      }
      // Each code is consumed exactly once, including codes that were ignored.
      ApInfS++;

      if(IndFC>0)
      {
        // A field that reads exactly "?" ends the read instead of moving, and so do "/" and "\"
        // outside a modification read.
        if((Area.Campo[ApCsL].InfA.compareTo("?")==0)||
           (!EsModificacion&&Area.Campo[ApCsL].InfA.compareTo("/")==0)||
           (!EsModificacion&&Area.Campo[ApCsL].InfA.compareTo("\\")==0))
        {
          IndTFT=9;
          IndFC=0;
        }
        PosCaret=0;
        Insertar=false;
        // Before moving, the field is scrolled back to its start. This is skipped when jumping to
        // the clicked field while it is already current.
        if(!(IndFC==7&&ApCsL==ApCsM))
          Area.Campo[ApCsL].Centrar(3,PosCaret,this);
        switch(IndFC)
        {
          // Code 1 goes to ApCsP and code 2 to ApCsU.
          case 1:
            ApCsL=ApCsP;
            break;
          case 2:
            ApCsL=ApCsU;
            break;
          // Backward move. From the first field it either ends with 90 (when IndR is set) or wraps
          // to ApCsU; otherwise it goes to the nearest earlier PorLeer field, and stays put if
          // none exists.
          case 3:
            if(ApCsL==ApCsP)
            {
              if(IndR)
                IndTFT=90;
              else
                ApCsL=ApCsU;
            }
            else
            {
              ApCsX=ApCsL;
              ApCsX--;
              while(ApCsX>=ApCsP)
                if(Area.Campo[ApCsX].PorLeer)
                {
                  ApCsL=ApCsX;
                  break;
                }
                else
                  ApCsX--;
            }
            break;
          // Forward move. It first returns from a mouse detour to ApCsE. At the last field it
          // wraps in a modification read, ends the read when CXC or BLA is set, and otherwise
          // wraps. Elsewhere it goes to the next PorLeer field.
          case 4:
            if(ApCsL==ApCsS)
            {
              ApCsS=-1;
              ApCsL=ApCsE;
            }
            else if(ApCsL==ApCsU&&EsModificacion)
              ApCsL=ApCsP;
            else
            {
              if(ApCsL==ApCsU&&(Pantalla.CXC||Pantalla.BLA))
                IndTFT=9;
              else if(ApCsL==ApCsU&&!Pantalla.CXC)
                ApCsL=ApCsP;
              else
              {
                ApCsX=ApCsL;
                ApCsX++;
                while(ApCsX<=ApCsU)
                  if(Area.Campo[ApCsX].PorLeer)
                  {
                    ApCsL=ApCsX;
                    break;
                  }
                  else
                    ApCsX++;
              }
            }
            break;
          // Walks backwards, wrapping once from ApCsP to ApCsU, to the first PorLeer field whose
          // columns C..C+NC-1 cover the start column of the current field. For example, from C 10
          // a field at C 8 with NC 5 covers 8..12 and is chosen. After a second pass the current
          // field is kept.
          case 5:
            if(ApCsL==ApCsP&&IndR)
              IndTFT=90;
            else
            {
              int i=0;
              int ColB=Area.Campo[ApCsL].C;
              boolean BuscarOtro=true;
              ApCsX=ApCsL;
              do
              {
                if(!BuscarOtro)
                  break;
                ApCsX--;
                if(ApCsX<ApCsP)
                {
                  if(i>0)
                    break;
                  ApCsX=ApCsU;
                  i++;
                }
                // Only the start column of the current field is tested, not its whole width.
                if(Area.Campo[ApCsX].PorLeer&&
                  (Area.Campo[ApCsX].C<=ColB)&&
                  (Area.Campo[ApCsX].C+Area.Campo[ApCsX].NC-1)>=ColB)
                {
                  BuscarOtro=false;
                  ApCsL=ApCsX;
                }
              }while(true);
            }
            break;
          // Same search as code 5 but forward, wrapping from ApCsU back to ApCsP.
          case 6:
            {
              int i=0;
              int ColB=Area.Campo[ApCsL].C;
              boolean BuscarOtro=true;
              ApCsX=ApCsL;
              do
              {
                if(!BuscarOtro)
                  break;
                ApCsX++;
                if(ApCsX>ApCsU)
                {
                  if(i>0)
                    break;
                  ApCsX=ApCsP;
                  i++;
                }
                if(Area.Campo[ApCsX].PorLeer&&
                  (Area.Campo[ApCsX].C<=ColB)&&
                  (Area.Campo[ApCsX].C+Area.Campo[ApCsX].NC-1)>=ColB)
                {
                  BuscarOtro=false;
                  ApCsL=ApCsX;
                }
              }while(true);
            }
            break;
          // Code 7 is a mouse jump. If the target lies before ApCsP (MousePendiente), the current
          // field is saved in ApCsE and the read ends with 90 so the next Lectura can reach the
          // target. Otherwise it moves straight to the clicked field and caret.
          case 7:
            if(MousePendiente)
            {
              ApCsE=ApCsL;
              ApCsL=ApCsM;
              IndTFT=90;
            }
            else
            {
              ApCsL=ApCsM;
              PosCaret=PosCaretM;
              Area.Campo[ApCsL].Centrar(6,PosCaret,this);
              ApCsM=-1;
            }
            break;
        }
      }
    }while(IndTFT==0);
    // 9 means the read finished without a function key, so 0 is reported.
    if(IndTFT==9)
      IndTFT=0;
    // Negative codes map to 20 minus the code, so -1 becomes 21. The read is then closed: the
    // caret is removed, the timer stopped and the active view cleared.
    if(IndTFT<0)
      IndTFT=20-IndTFT;
    ManejoCaret(2);
    Tiempo=-1;
    HayLec=false;
    VSact  = null;
  }

  /**
   * Op 1 deletes at Pos, op 2 inserts and op 3 overwrites, all on the current field. A Pos outside
   * 0..NC-1 does nothing.
   */
  private void Modificar(int Op,int Pos,char Inf)
  {
    int LonC=Area.Campo[ApCsL].NC;
    if(Pos<0)
      return;
    if(Pos>LonC-1)
      return;
    // One spare slot lets an insert into a full field shift a character past NC before it is cut
    // off.
    char[] InfC=new char[LonC+1];
    int Lon=Area.Campo[ApCsL].InfA.length();
    Area.Campo[ApCsL].InfA.getChars(0,Lon,InfC,0);
    switch(Op)
    {
      case 1:
        if(Pos>=Lon)
          break;
        for(int i=Pos+1;i<Lon;i++)
          InfC[i-1]=InfC[i];
        Lon--;
        break;
      // Insert shifts the tail right but grows the length only below NC. For example, with NC 4,
      // inserting "x" at 1 in "abcd" gives "axbc". At or past the end it falls through to
      // overwrite.
      case 2:
        if(Pos<Lon)
        {
           for(int i=Lon-1;i>=Pos;i--)
             InfC[i+1]=InfC[i];
           if(Lon<LonC)
             Lon++;
           InfC[Pos]=Inf;
           break;
        }
      // Overwrite past the end pads with spaces. For example, "ab" with Pos 4 becomes "ab" plus
      // two spaces plus the character, length 5.
      case 3:
        if(Pos>Lon-1)
        {
          for(int i=Lon;i<Pos;i++)
            InfC[i]=' ';
          Lon=Pos+1;
        }
        InfC[Pos]=Inf;
        break;
      }
      // An unscrolled field repaints only the strip from the old caret pixel to the end of the
      // wider of the old and new text.
      if(Area.Campo[ApCsL].TC==Area.Campo[ApCsL].NC)
      {
        int LpTCi=Pantalla.FMX.stringWidth(Area.Campo[ApCsL].InfA);
        int LpPos=LpTCi;
        if(Pos<Area.Campo[ApCsL].InfA.length())
          LpPos=Pantalla.FMX.stringWidth(Area.Campo[ApCsL].InfA.substring(0,Pos));
        Area.Campo[ApCsL].InfA=new String(InfC,0,Lon);
        int LpTCf=Pantalla.FMX.stringWidth(Area.Campo[ApCsL].InfA);
        int LpTC=LpTCi;
        if(LpTCf>LpTCi)
          LpTC=LpTCf;
        repaint(2+MuX(Area.Campo[ApCsL].C)+LpPos,MuY(Area.Campo[ApCsL].R),
                2+LpTC-LpPos,MuY(Area.Campo[ApCsL].TR));
      }
      else
      {
        // A scrolled field swaps its text under the CSX lock that paintComponent also takes, then
        // re-centres the field around the caret.
        synchronized(Area.Campo[ApCsL].CSX)
        {
          Area.Campo[ApCsL].InfA=new String(InfC,0,Lon);
          if(Op==1)
            Area.Campo[ApCsL].Centrar(2,PosCaret-1,this);
          else
            Area.Campo[ApCsL].Centrar(1,PosCaret+1,this);
        }
      }

      // These flags are what PasaLectura checks when it decides to send this field.
      Area.Campo[ApCsL].Leido   = true;
      Area.Campo[ApCsL].Enviado = false;
  }

  /**
   * Op 1 clears the selection, 2 and 3 extend it left and right, 4 pastes, 5 cuts, 6 selects to
   * the end and 7 copies. Masked fields (Ind bit 1) ignore every op.
   */
  private void ProcMarcar(int Op)
  {
    if((Area.Campo[ApCsL].Ind&1)!=0)
      return;

    int Lon=Area.Campo[ApCsL].InfA.length();
    // An empty field accepts only a paste.
    if(Lon==0&Op!=4)
      return;

    switch(Op)
    {
      case 1:
        HayMarcar = false;
        HayMarcarD= false;
        Area.Campo[ApCsL].Centrar(5,PosCaret,null);
        ManejoCaret(4);
        break;
      // A left selection can start only with a character before the caret inside the text. It
      // starts on that character and hides the caret.
      case 2:
        if(HayMarcar)
        {
          PosMF--;
        }
        else
        {
          if(PosCaret==0)
            return;
          if(PosCaret>Lon)
            return;
          HayMarcar=true;
          PosMI=PosMF=PosCaret-1;
          ManejoCaret(2);
        }
        Area.Campo[ApCsL].Centrar(2,PosMF,null);
        break;
      // A right selection starts on the character under the caret, so the caret must lie inside
      // the text.
      case 3:
        if(HayMarcar)
        {
          PosMF++;
        }
        else
        {
          if(PosCaret>Lon-1)
            return;
          HayMarcar=true;
          PosMI=PosMF=PosCaret;
          ManejoCaret(2);
        }
        Area.Campo[ApCsL].Centrar(1,PosMF,this);
        break;
      // Paste uses InfMarcar if set, otherwise a string from the system clipboard. Any missing
      // clipboard, non-text content or read error abandons the paste.
      case 4:
      {
        String InfMarcarS=InfMarcar;
        if(InfMarcarS==null)
        {
          Clipboard cp=Toolkit.getDefaultToolkit().getSystemClipboard();
          if(cp==null)
            return;
          Transferable cd=cp.getContents(cp);
          if(cd==null)
            return;
          if(!cd.isDataFlavorSupported(DataFlavor.stringFlavor))
            return;
          try
          {
            InfMarcarS= (String) (cd.getTransferData(DataFlavor.stringFlavor));
          }
          catch(Exception e)
          {
            return;
          }
        }
        // Builds the text before the caret, spaces up to a caret beyond the end, the pasted text,
        // then the rest. For example, "abc" with the caret at 5 and pasting "xy" gives "abc" plus
        // two spaces plus "xy". The caret does not move.
        int LonM = InfMarcarS.length();

        int LonC = Area.Campo[ApCsL].InfA.length();
        int LonA = LonC;
        if(PosCaret > LonA)
          LonA = PosCaret;
        char[] InfC=new char[LonA+LonM];
        if(LonC > 0 & PosCaret > 0)
          Area.Campo[ApCsL].InfA.getChars(0, PosCaret<LonC?PosCaret:LonC,InfC,0);
        for(int i=LonC;i<LonA;i++)
          InfC[i] = ' ';
        InfMarcarS.getChars(0,LonM,InfC,PosCaret);
        if(PosCaret < LonC)
          Area.Campo[ApCsL].InfA.getChars(PosCaret,LonC,InfC,PosCaret+LonM);
        LonC = LonA + LonM;
        // The result is cut to NC characters, so pasted text can be partly or wholly lost.
        if(LonC>Area.Campo[ApCsL].NC)
          LonC = Area.Campo[ApCsL].NC;

        Area.Campo[ApCsL].InfA = new String(InfC,0,LonC);
        Area.Campo[ApCsL].Leido   = true;
        Area.Campo[ApCsL].Enviado = false;
        Area.Campo[ApCsL].Centrar(5,PosCaret,null);
        break;
      }
      // Copy (7) and cut (5) put the ordered range into InfMarcar and the system clipboard. Both
      // then end the selection and bring the caret back.
      case 5:
      case 7:
      {
        if(!HayMarcar)
          return;

        int ci = PosMI;
        int cf = PosMF;
        if(cf < ci)
        {
          ci = PosMF;
          cf = PosMI;
        }
        int lon = Area.Campo[ApCsL].InfA.length();
        char InfC[] = new char[lon];
        Area.Campo[ApCsL].InfA.getChars(0,lon,InfC,0);
        // cf is inclusive, so the length is cf-ci+1.
        InfMarcar = new String(InfC,ci,cf-ci+1);
        Clipboard cp=Toolkit.getDefaultToolkit().getSystemClipboard();
        if(cp != null)
        {
          StringSelection ss=new StringSelection(InfMarcar);
          cp.setContents(ss,ss);
        }
        // A cut keeps the text outside the range and moves the caret to the range start. For
        // example, "hello" with selection 1..3 copies "ell", leaves "ho" and puts the caret at 1.
        if(Op==5)
        {
          String C1=null;
          if(ci>0)
            C1=new String(InfC,0,ci);
          String C3=null;
          if(cf+1<lon)
            C3=new String(InfC,cf+1,lon-cf-1);

          String C2=new String();
          if((C1 != null)&(C3 != null))
            C2 = C1+C3;
          if((C1 != null)&(C3 == null))
            C2 = C1;
          if((C1 == null)&(C3 != null))
            C2 = C3;

          PosCaret=ci;
          Area.Campo[ApCsL].InfA=C2;
          Area.Campo[ApCsL].Leido   = true;
          Area.Campo[ApCsL].Enviado = false;
        }
        HayMarcar = false;
        Area.Campo[ApCsL].Centrar(5,PosCaret,null);
        ManejoCaret(4);
        break;
      }
      // Extends from the lower of the two ends, or from the caret when there is no selection, to
      // the last character.
      case 6:
        if(HayMarcar)
        {
          if(PosMI>PosMF)
            PosMI=PosMF;
          PosMF=Lon-1;
        }
        else
        {
          if(PosCaret>Lon-1)
            return;
          HayMarcar=true;
          PosMI=PosCaret;
          PosMF=Lon-1;
          ManejoCaret(2);
        }
        Area.Campo[ApCsL].Centrar(4,PosMF,this);
        break;
      }
      // Keeps the moving end inside the text after every op that reaches here.
      if(PosMF<0)
        PosMF=0;
      if(PosMF>Lon-1)
        PosMF=Lon-1;
      repaint(MuX(Area.Campo[ApCsL].C),MuY(Area.Campo[ApCsL].R),
              MuX(Area.Campo[ApCsL].TC),MuY(Area.Campo[ApCsL].TR));
  }

  /**
   * Writes a 7-byte header followed by one record per field from ApCsP to ApCsU that is pending,
   * edited and not yet sent. Each sent field is marked so it is not sent twice. Returns the total
   * length, which is also stored in the header.
   */
  public int PasaLectura(byte[] Buf)
  {
    int k=7;
    int totc=0;
    // Buf must be large enough for every record; there is no bounds check here.
    for(int i=ApCsP;i<=ApCsU;i++)
    {
      if(Area.Campo[i].PorLeer && Area.Campo[i].Leido &&
         !Area.Campo[i].Enviado)
      {
        Area.Campo[i].PorLeer=false;
        Area.Campo[i].Enviado = true;

        // Each record is a 1-based field number as hundreds and units, one length byte, then the
        // characters converted by Sisinf.ConvX. For example, field index 4 holding "ab" writes
        // 0,5,2 followed by two bytes.
        Buf[k]  =(byte)((i+1)/100);
        Buf[k+1]=(byte)((i+1)%100);
        int ncar=Area.Campo[i].InfA.length();
        Buf[k+2]=(byte)ncar;
        k+=3;
        byte[] TBuf=Area.Campo[i].InfA.getBytes(StandardCharsets.ISO_8859_1);
        int j=0;
        while(j<ncar)
        {
          Buf[k]=(Sisinf.ConvX(TBuf[j]));
          j++;
          k++;
        }
        totc++;
      }
    }
    // The header holds the length k as two base-100 bytes, the current field+1, IndTFT and the
    // record count. For example, a single 2-character record gives k 12, stored as 0,12.
    Buf[0]=(byte)(k/100);
    Buf[1]=(byte)(k%100);
    Buf[2]=(byte)((ApCsL+1)/100);
    Buf[3]=(byte)((ApCsL+1)%100);
    Buf[4]=(byte)IndTFT;
    Buf[5]=(byte)(totc/100);
    Buf[6]=(byte)(totc%100);
    return(k);
  }

  /**
   * Pads to two digits. With a=1 the century is dropped, so 2007 gives "07" and 1999 gives "99".
   */
  private String Val(int v,int a)
  {
    String r=new String();

    if(a==1)
    {
      if(v>1999)
        v-=2000;
      else
        v-=1900;
    }
    if(v<10)
      r="0"+v;
    else
      r=String.valueOf(v);
    return(r);
  }

  /**
   * The Fecha dialog is modal, so this call returns only after it closes. The result then arrives
   * in dfx, mfx and afx.
   */
  private void CapFecha(int i, int x, int y)
  {
    new Fecha(this,x,y,Area.Campo[i].InfA,Area.Campo[i].TC);
    // A closed window (dfx -1) leaves the field unchanged.
    if(dfx==-1)
      return;
    Area.Campo[i].InfA=new String();
    // Fields of up to 7 columns get DDMMYY and wider ones get DD/MM/YY.
    if(Area.Campo[i].TC<=7)
      Area.Campo[i].InfA=Val(dfx,0)+Val(mfx,0)+Val(afx,1);
    else
      Area.Campo[i].InfA=Val(dfx,0)+"/"+Val(mfx,0)+"/"+Val(afx,1);
    Area.Campo[i].Leido=true;
    Area.Campo[i].Enviado=false;
    repaint();
    // Code 18 makes ProcesarLectura move to the next field.
    PonerInf(18);
  }

  /**
   * Modal date picker with day, month and year lists and an OK button. It writes its result into
   * the owner's dfx, mfx and afx.
   */
  static class Fecha extends JDialog implements ActionListener
  {
    private static final long serialVersionUID = 1L;
    private JComboBox    ld,lm,la;
    private JButton      bt;
    private int          lc;
    private int          da;
    final VSRC   owner;

    /**
     * Resizes the day list so it matches month m of year a, then selects day index d. da tracks
     * how many days the list currently holds.
     */
    void RevMes(int d,int m,int a)
    {
      int ds[]={31,28,31,30,31,30,31,31,30,31,30,31};
      int dm=ds[m];
      if(m==1)
      {
        // Steps the year by 4 toward 2004. February gets 29 days when it lands exactly on 2004:
        // 1996 does and 2005 does not.
        if(a<=2004)
          while(a<2004)
            a+=4;
        else
          while(a>2004)
            a-=4;
        if(a==2004)
          dm=29;
      }
      if(da==dm)
      {
        ld.setSelectedIndex(d);
        return;
      }
      // Days are added or removed at the end until the list holds dm entries.
      if(dm>da)
        while(da!=dm)
        {
          da++;
          ld.insertItemAt(String.valueOf(da),da-1);
        }
      else
        while(da!=dm)
        {
          da--;
          ld.removeItemAt(da);
        }
      // A day beyond the new month end is clamped. For example, day 31 moving to April selects day
      // 30.
      if(d+1>da)
        d=da-1;
      ld.setSelectedIndex(d);
    }

    /**
     * Returns today's date unless vi holds two-digit day, month and year.
     */
    Calendar FechaIni(String vi)
    {
      Calendar c=Calendar.getInstance();
      if(vi!=null && vi.matches("\\d\\d\\D?\\d\\d\\D?\\d\\d.*")) // Solo una fecha completa: si no, la de hoy
      {
        // Copies two bytes each for day, month and year, skipping one non-digit byte between
        // groups.
        byte[] s=vi.getBytes();
        byte[] d=new byte[2];
        byte[] m=new byte[2];
        byte[] a=new byte[2];
        int j=0;
        int i=0;
        do
        {
          d[i++]=s[j++];
        }while(i<2);
        if(s[j]<'0'||s[j]>'9')
          j++;
        i=0;
        do
        {
          m[i++]=s[j++];
        }while(i<2);
        if(s[j]<'0'||s[j]>'9')
          j++;
        i=0;
        do
        {
          a[i++]=s[j++];
        }while(i<2);
        String sd=new String(d);
        String sm=new String(m);
        String sa=new String(a);
        int id=Integer.parseInt(sd);
        int im=Integer.parseInt(sm)-1;
        int ia=Integer.parseInt(sa);
        // Two-digit years 00 to 30 map to 2000 to 2030 and the rest to the 1900s. For example,
        // "15/03/07" gives 15 March 2007.
        if(ia>=0 && ia<=30)
          ia+=2000;
        else
          ia+=1900;
        c.set(ia,im,id);
      }
      return(c);
    }

    /**
     * The constructor builds and positions the dialog, loads its initial date and shows it.
     * Because the dialog is modal, setVisible blocks until it is disposed.
     */
    Fecha(final VSRC lvsrc, int xx,int yy,String vi,int lc)
    {
      super(lvsrc.JF,"Capturar una fecha",true);
      owner = lvsrc;

      super.setResizable(false);

      String ds[]={" 1"," 2"," 3"," 4"," 5"," 6"," 7"," 8"," 9","10",
                   "11","12","13","14","15","16","17","18","19","20",
                   "21","22","23","24","25","26","27","28","29","30","31"};
      String ms[]={"Enero","Febrero","Marzo","Abril","Mayo","Junio",
                   "Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre"};
      Integer as[];
      Icon i=null;
      this.lc=lc;
      // Short fields offer the years 1931 to 2030, matching the two-digit pivot in FechaIni. Wider
      // fields offer 1900 to 2099.
      if(lc<=7)
      {
        as=new Integer[100];
        for(int j=0;j<100;j++)
          as[j]=j+1931;
      }
      else
      {
        as=new Integer[200];
        for(int j=0;j<200;j++)
          as[j]=j+1900;
      }
      URL imgURL=Sisinf.class.getResource("OK.gif");
      if(imgURL!= null)
        i=new ImageIcon(imgURL);
      // The owner frame stays disabled until OK or window closing enables it again.
      lvsrc.JF.setEnabled(false);
      getContentPane().setLayout(null);
      Insets in=lvsrc.JF.getInsets();
      int xa=lvsrc.MuX(lvsrc.Area.C);
      int ya=lvsrc.MuY(lvsrc.Area.R);
      Rectangle r=lvsrc.JF.getBounds();
      FontMetrics fm=getFontMetrics(getFont());
      int w1=30+fm.stringWidth("22");
      int w2=30+fm.stringWidth("Septiembre");
      int w3=30+fm.stringWidth("9999")+5;
      int w=5+w1+5+w2+5+w3+5+in.left+in.right+30;
      int h=30+in.bottom+in.top;
      // Places the dialog at the field's position on screen, moved left or up so it stays inside
      // the frame's bounds.
      int x=xx+xa+in.left+r.x;
      int y=yy+ya+in.top+r.y;
      if(x+w>r.x+r.width)
        x=r.x+r.width-w;
      if(y+h>r.y+r.height)
        y=r.y+r.height-h;
      setBounds(x,y,w,h);
      x=5;
      ld=new JComboBox(ds);
      getContentPane().add(ld);
      ld.setBounds(5,5,w1,20);
      x+=5+w1;
      lm=new JComboBox(ms);
      getContentPane().add(lm);
      lm.setBounds(x,5,w2,20);
      x+=5+w2;
      la=new JComboBox(as);
      getContentPane().add(la);
      la.setBounds(x,5,w3,20);
      x+=5+w3;
      bt=new JButton(i);
      getContentPane().add(bt);
      bt.setBounds(x,5,20,20);
      ld.setBackground(Color.white);
      lm.setBackground(Color.white);
      la.setBackground(Color.white);
      // Matches the 31 entries in ds, so that RevMes starts from the full list.
      da=31;
      Calendar dt=FechaIni(vi);
      RevMes(dt.get(Calendar.DATE)-1,dt.get(Calendar.MONTH),dt.get(Calendar.YEAR));
      lm.setMaximumRowCount(12);
      lm.setSelectedIndex(dt.get(Calendar.MONTH));
      // A year outside the offered range has no matching index in la.
      if(lc<=7)
        la.setSelectedIndex(dt.get(Calendar.YEAR)-1931);
      else
        la.setSelectedIndex(dt.get(Calendar.YEAR)-1900);
      // Listeners are added only after the initial selections, so setting up the lists does not
      // trigger actionPerformed.
      lm.addActionListener(this);
      la.addActionListener(this);
      ld.addActionListener(this);
      bt.addActionListener(this);
      setFocusable(true);
      addWindowListener(new DlgFecha(this));
      setVisible(true);
    }

    /**
     * A month or year change re-runs RevMes so the day list fits the new month.
     */
    public void actionPerformed(ActionEvent e)
    {
      Object ob=e.getSource();
      if(ob==lm || ob==la)
      {
        int d;
        int m;
        int a;
        d=ld.getSelectedIndex();
        m=lm.getSelectedIndex();
        if(lc<=7)
          a=la.getSelectedIndex()+1931;
        else
          a=la.getSelectedIndex()+1900;
        RevMes(d,m,a);
        return;
      }
      // Stores a 1-based day and month and the full year, then closes the dialog and enables the
      // frame again.
      if(ob==bt)
      {
        owner.dfx=ld.getSelectedIndex()+1;
        owner.mfx=lm.getSelectedIndex()+1;
        if(lc<=7)
          owner.afx=la.getSelectedIndex()+1931;
        else
          owner.afx=la.getSelectedIndex()+1900;
        dispose();
        owner.JF.setEnabled(true);
        return;
      }
    }

    /**
     * Closing the window cancels the dialog by setting dfx to -1 and enables the owner frame
     * again.
     */
    static class DlgFecha extends WindowAdapter
    {
      final Fecha dialog;

      DlgFecha(Fecha fecha)
      {
        dialog = fecha;
      }

      /**
       * The dialog itself is not disposed here.
       */
      public void windowClosing(WindowEvent e)
      {
        dialog.owner.dfx=-1;
        dialog.owner.JF.setEnabled(true);
      }
    }
  }

  /**
   * Handles pointer motion for the panel: it picks the cursor and, during a drag, drives text
   * selection or field scrolling.
   */
  static class RCTMouseEvM extends MouseMotionAdapter
  {
    final VSRC owner;

    RCTMouseEvM(final VSRC lvsrc)
    {
      owner = lvsrc;
    }

    /**
     * During a read, shows cursor [1] over any pending field from ApCsP to ApCsU and cursor [0]
     * elsewhere.
     */
    public void mouseMoved(MouseEvent e)
    {
      if(!owner.HayLec)
        return;
      int x=e.getX();
      int y=e.getY();
      for(int i=owner.ApCsP;i<=owner.ApCsU;i++)
      {
        if(owner.Area.Campo[i].PorLeer)
        {
          int X=x;
          int Y=y;
          X-=owner.MuX(owner.Area.Campo[i].C);
          Y-=owner.MuY(owner.Area.Campo[i].R);

          if(X>=0&&Y>=0&&X<=owner.MuX(owner.Area.Campo[i].TC)&&
                         Y<=owner.MuY(owner.Area.Campo[i].TR))
          {
            owner.setCursor(Pantalla.TipoCursor[1]);
            return;
          }
        }
      }
      owner.setCursor(Pantalla.TipoCursor[0]);
    }

    /**
     * Outside a read, drags over Lem 2 fields either select text into the shared marking state
     * (button 1) or scroll the field (button 3). During a read, a button-1 drag selects text in a
     * pending field.
     */
    public void mouseDragged(MouseEvent e)
    {
      // A panel that is not visible ignores drags.
      if(!owner.HayLec)
      {
        if(!owner.isVisible())
          return;
        int x=e.getX();
        int y=e.getY();
        for(int i=0;i<owner.Area.Campo.length;i++)
        {
          if(owner.Area.Campo[i].Tipo==2&&owner.Area.Campo[i].Lem==2)
          {
            int X=x;
            int Y=y;
            X-=owner.MuX(owner.Area.Campo[i].C);
            Y-=owner.MuY(owner.Area.Campo[i].R);

            if(X>=0&&Y>=0&&X<=owner.MuX(owner.Area.Campo[i].TC)&&
                           Y<=owner.MuY(owner.Area.Campo[i].TR))
            {
              if((e.getModifiersEx()&MouseEvent.BUTTON1_DOWN_MASK)!=0)
              {
                int PosD=owner.Area.Campo[i].PosCampo(X);
                if(PosD==-1)
                  break;

                // Moving to another field or Area drops the shared selection and repaints the
                // previously marked field.
                if(ApCME!=i || AMarcar!=owner.Area)
                {
                  HayMarcarEsc=false;
                  if(ApCME!=-1)
                    owner.repaint(owner.MuX(AMarcar.Campo[ApCME].C),owner.MuY(AMarcar.Campo[ApCME].R),
                                  owner.MuX(AMarcar.Campo[ApCME].TC),owner.MuY(AMarcar.Campo[ApCME].TR));
                }
                // After a button release, a new drag continues the selection only if it starts
                // inside the old range. For example, with range 3..8, a drag at 5 extends it and a
                // drag at 10 starts over.
                if(HayMarcarEsc && TermOPmar)
                {
                  TermOPmar = false;
                  if(PosMEI <= PosMEF)
                  {
                    if( (PosD < PosMEI) || (PosD > PosMEF) )
                      HayMarcarEsc = false;
                  }
                  else
                  {
                    if( (PosD < PosMEF) || (PosD > PosMEI) )
                      HayMarcarEsc = false;
                  }
                }
                if(!HayMarcarEsc)
                {
                  HayMarcarEsc = true;
                  TermOPmar    = false;
                  AMarcar      = owner.Area;
                  ApCME        = i;
                  PosMEI       = PosMEF = PosD;
                  RCMarcar     = owner;
                  owner.repaint(owner.MuX(owner.Area.Campo[ApCME].C),owner.MuY(owner.Area.Campo[ApCME].R),
                                owner.MuX(owner.Area.Campo[ApCME].TC),owner.MuY(owner.Area.Campo[ApCME].TR));
                }
                else
                {
                  PosMEF = PosD;
                  owner.Area.Campo[ApCME].Centrar(6,PosMEF,null);
                  owner.repaint(owner.MuX(owner.Area.Campo[ApCME].C),owner.MuY(owner.Area.Campo[ApCME].R),
                                owner.MuX(owner.Area.Campo[ApCME].TC),owner.MuY(owner.Area.Campo[ApCME].TR));
                }
                break;
              }
              else if((e.getModifiersEx()&MouseEvent.BUTTON3_DOWN_MASK)!=0)
              {
                int PosD=owner.Area.Campo[i].PosCampo(X);
                if(PosD==-1)
                  break;
                // Positions are made relative to the scroll start. Each column of movement calls
                // Ajustar(3) or Ajustar(4), so moving from 4 to 6 calls Ajustar(3) twice.
                PosD -= owner.Area.Campo[i].P1CD;
                // A scroll drag that wanders onto another field cancels scroll mode.
                if(HayPosEsc && !TermOPpos)
                {
                  if(ApCPE==i && APos==owner.Area)
                  {
                    int dif = PosD - PosPEX;
                    PosPEX  = PosD;
                    if(dif > 0)
                      for(int j=0;j<dif;j++)
                        owner.Area.Campo[ApCPE].Ajustar(3);

                    else
                    {
                      dif = -dif;
                      for(int j=0;j<dif;j++)
                        owner.Area.Campo[ApCPE].Ajustar(4);
                    }
                    owner.repaint(owner.MuX(owner.Area.Campo[ApCPE].C),owner.MuY(owner.Area.Campo[ApCPE].R),
                                  owner.MuX(owner.Area.Campo[ApCPE].TC),owner.MuY(owner.Area.Campo[ApCPE].TR));
                  }
                  else
                    HayPosEsc = false;
                }
                else
                {
                  HayPosEsc = true;
                  TermOPpos = false;
                  ApCPE     = i;
                  APos      = owner.Area;
                  RCPos     = owner;
                  PosPEX    = PosD;
                }
                break;
              }
            }
          }
        }
        return;
      }
      // A keyboard selection blocks drag selection unless a drag has already recorded its anchor.
      if(!owner.HayMarcarD)
      {
        if(owner.HayMarcar)
          return;
      }

      // Only button 1 selects during a read.
      if((e.getModifiersEx()&MouseEvent.BUTTON1_DOWN_MASK)==0)
        return;

      int x=e.getX();
      int y=e.getY();

      for(int i=owner.ApCsP;i<=owner.ApCsU;i++)
      {
        if(owner.Area.Campo[i].PorLeer)
        {
          int X=x;
          int Y=y;
          X-=owner.MuX(owner.Area.Campo[i].C);
          Y-=owner.MuY(owner.Area.Campo[i].R);

          if(X>=0&&Y>=0&&X<=owner.MuX(owner.Area.Campo[i].TC)&&
                         Y<=owner.MuY(owner.Area.Campo[i].TR))
          {
            int PosD=owner.Area.Campo[i].PosCampo(X);
            if(PosD==-1)
              break;
            // The first drag event only records the anchor. Leaving that field clears any
            // selection and the anchor.
            if(!owner.HayMarcarD)
            {
              owner.HayMarcarD = true;
              owner.ApCsD      = i;
              owner.PosMI      = owner.PosMF = PosD;
              break;
            }
            // Leaving the anchor field cancels the drag selection.
            if(owner.ApCsD!=i)
            {
              if(owner.HayMarcar)
                owner.ProcMarcar(1);
              owner.HayMarcarD = false;
              break;
            }
            // Once the selection grows on one side of the anchor, dragging to the other side is
            // ignored. For example, with anchor 5 and end 8, a drag to 3 has no effect.
            if(PosD<owner.PosMI&owner.PosMI<owner.PosMF)
              break;
            if(PosD>owner.PosMI&owner.PosMF<owner.PosMI)
              break;
            // The first extension queues code 16 with the caret target set to the anchor, or
            // anchor+1 when dragging left. It also hides the caret.
            if(!owner.HayMarcar)
            {
              if(PosD>=owner.PosMI)
                owner.PosCaretM = owner.PosMI;
              if(PosD<owner.PosMI)
                owner.PosCaretM = owner.PosMI+1;
              owner.ApCsM=i;
              PonerInf(16);
              owner.HayMarcar = true;
              owner.ManejoCaret(2);
            }
            owner.PosMF = PosD;
            owner.Area.Campo[owner.ApCsD].Centrar(6,owner.PosMF,null);
            owner.repaint(owner.MuX(owner.Area.Campo[owner.ApCsD].C),owner.MuY(owner.Area.Campo[owner.ApCsD].R),
                          owner.MuX(owner.Area.Campo[owner.ApCsD].TC),owner.MuY(owner.Area.Campo[owner.ApCsD].TR));
            break;
          }
        }
      }
    }
  }

  /**
   * Handles mouse buttons for the panel: clicks set up scrolling, date capture or a jump to a
   * field, and releases end drag operations.
   */
  static class RCTMouseEv extends MouseAdapter
  {
    final VSRC owner;

    RCTMouseEv(final VSRC lvsrc)
    {
      owner = lvsrc;
    }

    /**
     * Marks drag operations as finished, so the next drag decides afresh whether to continue or
     * restart.
     */
    public void mouseReleased(MouseEvent e)
    {
      TermOPmar = true;
      TermOPpos = true;
    }

    public void mouseExited(MouseEvent e)
    {
      owner.setCursor(Pantalla.TipoCursor[0]);
    }

    /**
     * Outside a read, a button-1 click on a scrollable Lem 2 field arms scroll mode for that
     * field.
     */
    public void mouseClicked(MouseEvent e)
    {
      int x=e.getX();
      int y=e.getY();
      if(owner.isVisible()&&!owner.HayLec&&e.getButton()==MouseEvent.BUTTON1)
      {
        owner.requestFocus();
        for(int i=0;i<owner.Area.Campo.length;i++)
        {
          if(owner.Area.Campo[i].Tipo==2&&owner.Area.Campo[i].Lem==2)
          {
            // Fields where TC equals NC never scroll, so they are skipped.
            if(owner.Area.Campo[i].TC == owner.Area.Campo[i].NC)
              continue;
            int X=x;
            int Y=y;
            X-=owner.MuX(owner.Area.Campo[i].C);
            Y-=owner.MuY(owner.Area.Campo[i].R);
            if(X>=0 && Y>=0 && X<=owner.MuX(owner.Area.Campo[i].TC) &&
                               Y<=owner.MuY(owner.Area.Campo[i].TR))
            {
              HayPosEsc = true;
              ApCPE     = i;
              APos      = owner.Area;
              RCPos     = owner;
              break;
            }
          }
        }
        return;
      }
      // During a read, clicks count only while no mouse target is already pending.
      if(owner.HayLec&&owner.ApCsM==-1)
      {
        // Button 3 on a pending unmasked field with Ind bit 4 opens the date dialog. Anywhere else
        // it queues code 10.
        if(e.getButton()==MouseEvent.BUTTON3)
        {
          for(int i=owner.ApCsP;i<=owner.ApCsU;i++)
          {
            if(owner.Area.Campo[i].PorLeer&&(owner.Area.Campo[i].Ind&1)==0)
            {
              int X=x;
              int Y=y;
              X-=owner.MuX(owner.Area.Campo[i].C);
              Y-=owner.MuY(owner.Area.Campo[i].R);
              if(X>=0&&Y>=0&&X<=owner.MuX(owner.Area.Campo[i].TC)&&
                             Y<=owner.MuY(owner.Area.Campo[i].TR)&&
                             (owner.Area.Campo[i].Ind&4)!=0)
              {
                owner.CapFecha(i,owner.MuX(owner.Area.Campo[i].C),owner.MuY(owner.Area.Campo[i].R));
                return;
              }
            }
          }
          PonerInf(10);
          return;
        }
        // Button 1 on a pending unmasked field stores the clicked position and queues code 16,
        // which moves the read to that field.
        if(e.getButton()==MouseEvent.BUTTON1)
        {
          owner.requestFocus();
          for(int i=owner.ApCsP;i<=owner.ApCsU;i++)
          {
            if(owner.Area.Campo[i].PorLeer&&(owner.Area.Campo[i].Ind&1)==0)
            {
              int X=x;
              int Y=y;
              X-=owner.MuX(owner.Area.Campo[i].C);
              Y-=owner.MuY(owner.Area.Campo[i].R);
              if(X>=0&&Y>=0&&X<=owner.MuX(owner.Area.Campo[i].TC)&&
                             Y<=owner.MuY(owner.Area.Campo[i].TR))
              {
                owner.PosCaretM=owner.Area.Campo[i].PosCampo(X);
                if(owner.PosCaretM!=-1)
                {
                  owner.ApCsM=i;
                  PonerInf(16);
                  return;
                }
              }
            }
          }

          // With IndR set, a click on a Lem 1 field before ApCsP sets MousePendiente. The read
          // then ends with 90 and the next Lectura restores the caret.
          if(!owner.IndR)
            return;

          for(int i=0;i<owner.ApCsP;i++)
          {
            if(owner.Area.Campo[i].Tipo==2&&owner.Area.Campo[i].Lem==1)
            {
              int X=x;
              int Y=y;
              X-=owner.MuX(owner.Area.Campo[i].C);
              Y-=owner.MuY(owner.Area.Campo[i].R);
              if(X>=0&&Y>=0&&X<=owner.MuX(owner.Area.Campo[i].TC)&&
                             Y<=owner.MuY(owner.Area.Campo[i].TR))
              {
                owner.PosCaretM=owner.Area.Campo[i].PosCampo(X);
                if(owner.PosCaretM!=-1)
                {
                  owner.ApCsM=i;
                  owner.MousePendiente=true;
                  PonerInf(16);
                  return;
                }
              }
            }
          }
        }
      }
    }
  }
}
