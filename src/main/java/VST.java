/*
 * A panel that draws a form of fields and runs keyboard and mouse data entry into its input
 * fields. Lectura or Modificacion chooses the fields to fill, and ProcesarLectura then takes input
 * codes from InfLec, from ApInfS up to ApInfE. Each code edits the current field through Modificar
 * or moves the current field, until IndTFT becomes nonzero. Later calls with false carry on with
 * codes that arrive later, while HayLec stays set. PasaLectura then writes the edited fields into
 * a byte buffer. The mouse listeners choose a field and caret position, which the 0x10 code later
 * uses.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.nio.charset.StandardCharsets;

class VST extends VS {

private static final long serialVersionUID = 1L;

  /**
   * Caret index within the current field ApCsL, counted in characters; it may lie past the end of
   * the text.
   */
  private int PosCaret = 0;
  /**
   * Caret index worked out from the last mouse click in field ApCsM, applied when that field
   * becomes current.
   */
  private int PosCaretM = 0;
  private int XCaret       ;
  private int YCaret       ;
  private boolean Visible  ;
  /**
   * True while a caret is placed; Visible only switches its blink phase.
   */
  private boolean Poner = false ;
  private Color ColorCaret ;
  
  private int ApCsP = -1 ; // Apuntador al primero introducible
  private int ApCsM = -1 ; // Apuntador a CS marcado
  private int ApCsU = -1 ; // Apuntador al ultimo introducible
  private int ApCsS = -1 ; // Apuntador a CS antes del SDM
  private int ApCsE = -1 ; // Apuntador a CS despues del SDM
  private int ApCsL = -1 ; // CS con lectura

  private boolean Insertar    ;
  /**
   * Set from the first byte of Lectura's data. When set, stepping back or up from the first field
   * ends input with code 90, and clicks may pick fields before ApCsP.
   */
  private boolean IndR  = false ;
  /**
   * Set when a click picked a field before ApCsP; Lectura and the 0x10 code treat that jump as one
   * that ends input.
   */
  private boolean MousePendiente = false ;
  /**
   * True for input started by Modificacion; it changes how LF, Tab at the last field and the "/"
   * and "\\" texts are handled.
   */
  private boolean EsModificacion = false ;

  /**
   * pv means Inicia has not run yet; hl means some type-2 field has Lem other than 2; tm is passed
   * to Efecto.
   */
  private boolean pv, hl, tm ;
  /**
   * ri, ci and cf are the row, column and width of the first type-2 field wider than one
   * character, and cr is how many such fields there are. c2 and c3 are the columns of the first
   * two one-character fields.
   */
  private int ci, cf, ri, cr, c2, c3 ;
  /**
   * Fill and text colours for the two kinds of input field, plus the two bevel colours; Inicia
   * sets them.
   */
  private Color le, ll, fl, fe, cl1, cl2 ;

  public void Flecha(int op) {}
  
  /**
   * The -1 values mark the layout columns as not found yet. cr must start at 0 so that Inicia
   * takes the first wide field's position.
   */
  public VST(byte[] Inf){
    super(Inf) ;
    addMouseListener(new RCTMouseEv(this));
    addMouseMotionListener(new RCTMouseEvM(this));
    pv = true ;
    tm = false ;
    c3 = -1 ;
    c2 = -1 ;
    cf = -1 ;
    ci = -1 ;
    ri = -1 ;
    cr = 0 ;
  }

  /**
   * Works out layout and colours once from Area, on the first paint. Clearing pv at the end stops
   * the counts, such as cr, from being added twice.
   */
  private void Inicia() {
    if (pv) {
      hl = false ;
      tm = Area.Linea.length > 0 ;
      for (int i = 0 ; i < Area.Campo.length ; i++) {
        if (Area.Campo[i].Tipo == 2) {
          if (Area.Campo[i].TC > 1) {
            // Only the first wide field gives the box origin; the later ones only add to its
            // height in rows.
            if (cr == 0) {
              ri = Area.Campo[i].R ;
              ci = Area.Campo[i].C ;
              cf = Area.Campo[i].TC ;
            }
            cr ++ ;
          } else if (c2 == -1) { 
            c2 = Area.Campo[i].C ;
          } else if (c3 == -1 && Area.Campo[i].C > c2) { 
            c3 = Area.Campo[i].C ;
          }
          if (Area.Campo[i].Lem != 2) hl = true ;
        }
      }

      int c = Area.Color[0], l1, l2, r, g, b ;
      r = Pantalla.TColor[0].getRed() ;
      g = Pantalla.TColor[0].getGreen() ;
      b = Pantalla.TColor[0].getBlue() ;
      // When Color[3] equals Color[4] and is below 18, the input colours come from the background
      // colour; otherwise they come straight from Color[3..6].
      if (Area.Color[3] == Area.Color[4] && Area.Color[3] < 18) { 
        // Colores dependientes
        if (r == 0 && g == 0 && b == 0) { 
          // Pure black would stay black under the shift below, so it becomes a dark grey. Other
          // channels move 32 toward the middle, for example 255 gives 223 and 100 gives 132.
          r = g = b = 32 ; 
        } else {
          if (r == 255) r -= 32 ; else if (r != 0) r += 32 ;
          if (g == 255) g -= 32 ; else if (g != 0) g += 32 ;
          if (b == 255) b -= 32 ; else if (b != 0) b += 32 ;
        }
        fe = ColorS(r, g, b) ;
        le = Pantalla.TColorDes[c>8  ? 2 : 17] ;
        fl = Pantalla.TColorDes[c>9  ? c-8: c+8] ;
        ll = Pantalla.TColorDes[c==2 || c==4 || c==5 || c==8 || c==9 || c==17 ? 2 : 17] ;
      } else { // colores independientes
        fe = Pantalla.TColorDes[Area.Color[5]] ;
        le = Pantalla.TColorDes[Area.Color[6]] ;
        fl = Pantalla.TColorDes[Area.Color[3]] ;
        ll = Pantalla.TColorDes[Area.Color[4]] ;
      }
      // Picks the two TColorDes entries, offset by 2, used as light and dark bevel colours for the
      // background colour in Color[0].
      l1 = 0  ; l2 = 15 ;
      if      (Area.Color[0]==2 ) { l1 = 8 ; l2 = 15 ; }
      else if (Area.Color[0]==9 ) { l2 = 8 ;            }
      else if (Area.Color[0]==10) { l2 = 7 ;            }
      else if (Area.Color[0]==17) { l2 = 7 ;            }
      ColorCaret = ll ;
      cl1 = Pantalla.TColorDes[l1+2] ;
      cl2 = Pantalla.TColorDes[l2+2] ;
      pv = false ;
    }
  }

  /**
   * Draws the background, the type-1 fields and the sunken boxes around the input area.
   * paintComponent draws the field texts over these.
   */
  public void PintaI(Graphics g){
    if (pv) Inicia() ;
    if (creafondo) Efecto(tm) ;
    PintaInicio(g) ;
    for ( int i=0 ; i<Area.Campo.length ; i++) {
      if (Area.Campo[i].Tipo == 1) {
        int x = MuX(Area.Campo[i].C) ;
        int y = MuY(Area.Campo[i].R) ;
        int w = MuX(Area.Campo[i].TC) ;
        if (Area.Color[0] != Area.Color[1]) {
          g.setColor(Pantalla.TColorDes[Area.Color[1]]) ;
          g.fillRect(x,y, w, MuY(Area.Campo[i].TR)) ;
        }
        // When bf is set, each type-1 field gets a raised frame 10 pixels wider on each side and 5
        // pixels taller than a text line.
        if (bf != null) {
          g.setColor(Pantalla.TColorDes[Area.Color[0]]) ;
          g.fillRect(x-10,y-1, w+20, SAvanceY+5) ;
          g.setColor(cl2) ;
          g.drawLine(x-10, y-1            , x-10+w+20, y-1            ) ;
          g.drawLine(x-10, y-1            , x-10     , y-1+SAvanceY+5 ) ;
          g.setColor(cl1) ;
          g.drawLine(x-10, y-1+SAvanceY+5 , x-10+w+20, y-1+SAvanceY+5 ) ;
          g.drawLine(x-10+w+20, y-1+SAvanceY+5 , x-10+w+20, y-1        ) ;
        }
        g.setColor(Pantalla.TColorDes[Area.Color[2]]) ;
        g.drawString(Area.Campo[i].InfA, x, y+Pantalla.DesfB) ;
      }
    }
    // The box starts at (ci, ri) and is cr rows tall and cf columns wide. It is grown by one pixel
    // on each side so the bevel lies outside the text.
    int x = MuX(ci) ;
    int y = MuY(ri) ;
    int h = MuY(cr) ;
    int w = MuX(cf) ;
    x-- ; y-- ; h+= 2 ; w += 2 ;
    g.setColor(hl ? fl : fe ); g.fillRect(x, y, w, h) ;
    g.setColor(cl1)      ; 
    g.drawLine(x, y, x+w, y)   ;
    g.drawLine(x, y, x, y+h)   ;
    g.setColor(cl2)      ; 
    g.drawLine(x, y+h, x+w, y+h) ; 
    g.drawLine(x+w, y+h, x+w, y) ;
    // When hl is set, a sunken box one character wide, plus 6 pixels, is drawn at columns c2 and
    // c3, as tall as the main box.
    if (hl) {
      x = MuX(c2) ; w = SAvanceX ; x-- ; w += 6 ;
      g.setColor(fe); g.fillRect(x, y, w, h) ;
      g.setColor(cl1)      ; 
      g.drawLine(x, y, x+w, y)   ;
      g.drawLine(x, y, x, y+h)   ;
      g.setColor(cl2)      ; 
      g.drawLine(x, y+h, x+w, y+h) ; 
      g.drawLine(x+w, y+h, x+w, y) ;

      x = MuX(c3) ; w = SAvanceX ; x-- ; w += 6 ;
      g.setColor(fe); g.fillRect(x, y, w, h) ;
      g.setColor(cl1)      ; 
      g.drawLine(x, y, x+w, y)   ;
      g.drawLine(x, y, x, y+h)   ;
      g.setColor(cl2)      ; 
      g.drawLine(x, y+h, x+w, y+h) ; 
      g.drawLine(x+w, y+h, x+w, y) ;
    }
  }

  public void paintComponent(Graphics g){
    // Nothing is drawn until Area is marked checked, so fields are never painted from data that is
    // not ready.
    if (!Area.Revisada) return ;
    g.setFont(Pantalla.FontPS) ;
    PintaI(g) ;
    for ( int i=0 ; i<Area.Campo.length ; i++) {
      if (Area.Campo[i].Tipo == 2) {
        // Lem 2 fields get the fe fill only when wide, or when hl is set. Other fields get fl,
        // inset by one pixel. A Lem 2 one-character field without hl keeps the colour left from
        // the previous field.
        if (Area.Campo[i].Lem == 2 && (Area.Campo[i].TC > 1 || hl)) {
          g.setColor(fe) ;
          if (Area.Campo[i].TC > 1) {
            g.fillRect(MuX(Area.Campo[i].C),MuY(Area.Campo[i].R), MuX(Area.Campo[i].TC), MuY(Area.Campo[i].TR)) ;
          } else {
            g.fillRect(MuX(Area.Campo[i].C),MuY(Area.Campo[i].R), MuX(Area.Campo[i].TC) + 5, MuY(Area.Campo[i].TR)) ;
          }
          g.setColor(le) ;
        } else if (Area.Campo[i].Lem != 2) {
          g.setColor(fl) ;
          g.fillRect(MuX(Area.Campo[i].C)+1,MuY(Area.Campo[i].R)+1, MuX(Area.Campo[i].TC)-2, MuY(Area.Campo[i].TR)-2) ;
          g.setColor(ll) ;
        }
        g.drawString( Area.Campo[i].InfA   ,  3+MuX(Area.Campo[i].C), MuY(Area.Campo[i].R) +Pantalla.DesfB ) ;
      }
    }
    for ( int i=0 ; i<Area.Campo.length ; i++) {
      if (Area.Campo[i].Tipo == 3) {
        if (Area.Color[0] != Area.Color[1]) {
          g.setColor(Pantalla.TColorDes[Area.Color[1]]) ;
          g.fillRect(MuX(Area.Campo[i].C),MuY(Area.Campo[i].R), MuX(Area.Campo[i].TC), MuY(Area.Campo[i].TR)) ;
        }
        g.setColor(Pantalla.TColorDes[Area.Color[2]]) ;
        g.drawString( Area.Campo[i].InfA   ,3+ MuX(Area.Campo[i].C), MuY(Area.Campo[i].R) +Pantalla.DesfB ) ;
      }
    }
    // The caret is drawn only when it is placed and in its visible blink phase, 2 pixels wide.
    if (Poner & Visible ) {
      g.setColor(ColorCaret) ;
      g.fillRect(XCaret, YCaret, 2, Pantalla.DesfB-3);
    }
    super.PintaF(g) ;
  }
  /**
   * Empties the text of every type-2 and type-3 field; the panel is not repainted here.
   */
  public void BorrarCampos() {
    for (int i=0 ; i<Area.Campo.length ; i++) {
      if (Area.Campo[i].Tipo == 2 || Area.Campo[i].Tipo == 3 ) {
        Area.Campo[i].InfA = new String() ;
      }
    }
  }

  public synchronized void PintarArea() {
    Escribir = false ;
    repaint();
  }

  /**
   * Op is a bit set: 1 toggles the blink, 2 removes the caret, 4 places it at PosCaret in field
   * ApCsL, and 8 shows it. ProcesarLectura passes 14 to remove, place and show it in one call.
   */
  public synchronized void ManejoCaret(int Op) {
    if (!HayLec) return ;
    if ((Op & 1) != 0 && Poner) {
      if (Visible){
        Visible = false;
      } else {
        Visible = true;
      }
      repaint(XCaret, YCaret, 2, Pantalla.DesfB-3);
    }
    if ((Op & 2) != 0 && Poner) {
      Poner   = false;
      Visible = false;
      repaint(XCaret, YCaret, 2, Pantalla.DesfB-3);
    }
    // Placing the caret does not depend on Poner, because this bit is what sets it.
    if ((Op & 4) != 0) {
      Poner   = true;
      Visible = false;
      XCaret  = MuX(Area.Campo[ApCsL].C);
      YCaret  = MuY(Area.Campo[ApCsL].R)+2;
      // Fields with bit 0 of Ind set keep the caret at their left edge. Past the end of the text,
      // each missing character counts as a space: "AB" with PosCaret 4 gives width("AB") plus two
      // space widths.
      if (PosCaret>0 && (Area.Campo[ApCsL].Ind & 1) == 0) { 
        int lon = Area.Campo[ApCsL].InfA.length() ;
        String SX ;
        if (PosCaret<lon) SX = new String(Area.Campo[ApCsL].InfA.substring(0,PosCaret)) ;
        else              SX = new String(Area.Campo[ApCsL].InfA) ;
        XCaret += Pantalla.FMS.stringWidth(SX) ;
        if (PosCaret>lon) {
          SX = new String(" ") ;
          XCaret += Pantalla.FMS.stringWidth(SX)*(PosCaret-lon) ; 
        }
      }
    }
    if ((Op & 8) != 0 && Poner) {
      Visible = true;
      repaint(XCaret, YCaret, 2, Pantalla.DesfB-3);
    }
  }

  /**
   * Resets the read range and timer and marks every field as unread, unsent and waiting to be
   * read, before new field lists arrive.
   */
  public void InicioLectura() {
    Tiempo = -1 ; ApCsU= -1 ; ApCsS= -1 ; ApCsE= -1 ;
    for (int i=0 ; i<Area.Campo.length ; i++) {
      Area.Campo[i].Leido   = false ;
      Area.Campo[i].Enviado = false ;
      Area.Campo[i].PonerPorLeer(true) ;
    }
  }

  /**
   * Inf holds a flag byte and then field numbers, each in two bytes as hundreds and units,
   * 1-based. With ncar 5 there are two pairs: bytes 1 and 5 give index 104. The first pair becomes
   * the current field, the second becomes ApCsP, and the last sets ApCsU when it is larger.
   */
  public boolean Lectura(int ind, int ncar, byte[] Inf) {
    if (ind != 0) return Modificacion(ncar, Inf) ;
    int ApCsX = 0 ;
    if (ncar < 5) return false ;
    int indr = Inf[0] ;
    int tc = (ncar-1)/2 ;
    if (!MousePendiente && Pantalla.CXC) ApCsU = -1 ;
    for (int i=0, j=1 ; i<tc ; i++, j+=2) {
      ApCsX = Inf[j]*100 + Inf[j+1] - 1 ;
      // Every listed field must be type 2 with Lem 1. On the first bad one the call fails, but the
      // fields already marked stay marked.
      if (ApCsX<0 || ApCsX>=Area.Campo.length || Area.Campo[ApCsX]==null ||
          Area.Campo[ApCsX].Tipo != 2 || Area.Campo[ApCsX].Lem != 1 ) {
        return false ;
      }
      if (i == 0) ApCsL = ApCsX ;
      if (i == 1) ApCsP = ApCsX ;
      Area.Campo[ApCsX].PonerPorLeer(false) ;
    }
    if (ApCsX > ApCsU) ApCsU = ApCsX ;
    PosCaret = 0 ;
    // A pending click was on a field before ApCsP. When input resumes on that field, the click's
    // caret position is used and the fields after it up to ApCsU are marked again. ApCsS keeps the
    // field so that Tab can return to ApCsE.
    if (MousePendiente) {
      if (ApCsM == ApCsL) {
        PosCaret = PosCaretM ;
        for (int i = ApCsX + 1 ; i <= ApCsU ; i++) {
          Area.Campo[i].PonerPorLeer(false) ;
        }
      }
      ApCsM = -1 ;
      ApCsS = ApCsL ;
      MousePendiente = false ;
    }
    // Without CXC, the last field is the highest-numbered one still waiting to be read, across the
    // whole area.
    if (!Pantalla.CXC)
      for (int i = Area.Campo.length - 1 ; i >= 0 ; i--) {
        if (Area.Campo[i].PorLeer) {
          ApCsU = i ;
          break ;
        }
      }
    Insertar = false ;
    IndR = false     ;
    if (indr != 0) IndR = true ;
    if (Area.TL>0)
      Tiempo = Area.TL        ;
    VSact = this        ;
    requestFocus()      ;
    IndTFT = 0          ; 
    EsModificacion = false ;
    PintarArea()        ;
    ProcesarLectura(true)     ;
    return true         ;
  }

  /**
   * Same as Lectura but for Lem 3 fields, with no flag byte: the pairs start at Inf[0], and at
   * least two are needed. The fields are marked waiting directly.
   */
  public boolean Modificacion(int ncar, byte[] Inf) {
    int ApCsX = 0 ;
    if (ncar < 4) return false ;
    int tc = ncar/2 ;
    for (int i=0, j=0 ; i<tc ; i++, j+=2) {
      ApCsX = Inf[j]*100 + Inf[j+1] - 1 ;
      if (ApCsX<0 || ApCsX>=Area.Campo.length || Area.Campo[ApCsX]==null ||
          Area.Campo[ApCsX].Tipo != 2 || Area.Campo[ApCsX].Lem != 3 ) {
        return false ;
      }
      if (i == 0) ApCsL = ApCsX ;
      if (i == 1) ApCsP = ApCsX ;
      Area.Campo[ApCsX].PorLeer = true ;
    }
    if (ApCsX > ApCsU) ApCsU = ApCsX ;
    PosCaret = 0 ;
    MousePendiente = false ;
    Insertar = false ;
    IndR = false     ;
    if (Area.TL>0)
      Tiempo = Area.TL        ;
    VSact = this        ;
    requestFocus()      ;
    IndTFT = 0          ; 
    EsModificacion = true ;
    if (Pantalla.IF9)  VS.AceptarF9 = true ;     
    PintarArea()        ;
    ProcesarLectura(true) ;
    return true ;
  }

  /**
   * Runs the input loop on the current field ApCsL. IndTFT 0 means keep going; a nonzero value
   * ends the loop and becomes the result that PasaLectura reports.
   */
  public synchronized void ProcesarLectura(boolean IndOp) {
    char Dum = 32            ;
    int IndFC                ;
    // A call with false does nothing unless input is already in progress.
    if (!IndOp && !HayLec) return ;
    if (IndOp) HayLec = true ;
    do {
      // When the buffer is used up, the call returns with input still active and the caret
      // redrawn, ready for the next call.
      if (ApInfS >= ApInfE) {
        ManejoCaret(14) ;
        return          ;
      }
      if (Area.TL>0)
        Tiempo = Area.TL        ;
      IndFC = 0               ;
      switch (InfLec[ApInfS]){
       // == == == == == == == == == == == == == == ==
       //  FT automaticas
       // == == ==  == == == == == == == == == == == ==
       case 0x1/*CH*/ :  IndFC  = 1   ; break ;
       case 0x2/*CM*/ :  IndFC  = 2   ; break ;
       // Left first moves inside the field and only leaves it at position 0. Right stops one
       // before NC and then goes to the next field.
       case 0x3/*TAL*/:
        if (PosCaret > 0) { PosCaret -- ; break ; }
        IndFC  = 3   ; break ;
       case 0x4/*TAL*/:
        if (PosCaret < Area.Campo[ApCsL].NC - 1) { PosCaret ++ ; break ; }
        IndFC  = 4   ; break ;
       case 0x5/*CAB*/:  IndFC  = 5   ; break ;
       case 0x6/*CAD*/:  IndFC  = 6   ; break ;
       // == == == == == == == == == == == == == == ==
       //  Caracteres de ControL
       // == == ==  == == == == == == == == == == == ==
       case 0xf/*BOR*/: IndTFT  = -1   ; break ;
       case 0x10/*SDM*/:IndFC   = 7    ; break ;
       case 0x12/*DES*/ :{ IndFC = 4    ; break ;}
       case 0x13/*BRR*/ :{ Modificar(1, PosCaret, Dum ) ;  break ;}
       case 0x14/*SwI*/ :{ if (Insertar)  Insertar = false ;
         else           Insertar = true  ; break ;}
       case 0x8 /*BS */ : 
        if (PosCaret == 0) break ;
        Modificar(1, PosCaret-1, Dum ) ;
        PosCaret -- ; break ;
       // In modification with CXC and without IF9, LF ends input with result 0, since 9 is cleared
       // after the loop. Otherwise it acts like Tab.
       case 0xa/*LF*/ :
        if (EsModificacion && Pantalla.CXC && !Pantalla.IF9) { 
          IndTFT = 9 ; break ;
        } else {
          IndFC = 4 ; break ;
        }
       default:
        if (InfLec[ApInfS]>=1 && InfLec[ApInfS]<=6) {
          IndFC = InfLec[ApInfS] ; break ;
        }
        // Codes 21 to 29 are function keys 1 to 9, taken only when bit (code-21) of BitsTF is set.
        // Code 23, for example, needs bit 2.
        if (InfLec[ApInfS]>=21 && InfLec[ApInfS]<=29) {
          int i = InfLec[ApInfS]-21 ;
          if ((Area.BitsTF & 1<<i) != 0) IndTFT = InfLec[ApInfS] - 20 ;
          break ;
        }
        // Any other code below 32 is ignored; the rest are characters, inserted or written over at
        // the caret.
        if (InfLec[ApInfS]<32) break ;
         if (Insertar) Modificar(2, PosCaret, InfLec[ApInfS]) ;
        else     Modificar(3, PosCaret, InfLec[ApInfS]) ;
         // Ends input with result 0 as soon as the field's whole text equals one of up to 8
         // CondEjec entries.
         for (int i = 0; i < 8 && Area.CondEjec[i] != null; i++) {
           if (Area.Campo[ApCsL].InfA.compareTo(Area.CondEjec[i]) == 0) { 
             IndTFT = 9 ;
           }
         }
         PosCaret ++ ;
         // Typing into the last allowed position moves to the next field, like Tab.
         if (PosCaret == Area.Campo[ApCsL].NC){
           IndFC = 4 ; 
         }
      }
      ApInfS ++ ;
      if (IndFC > 0) {
        // Leaving a field whose text is "?", or "/" or "\\" outside modification, ends input with
        // result 0 instead of moving.
        if (Area.Campo[ApCsL].InfA.compareTo("?") == 0 ||
           !EsModificacion && Area.Campo[ApCsL].InfA.compareTo("/") == 0 ||
           !EsModificacion && Area.Campo[ApCsL].InfA.compareTo("\\") == 0) { 
          IndTFT = 9 ; IndFC = 0 ;
        }
        PosCaret= 0 ; Insertar= false ; 
        switch (IndFC){
         case 1:/*TAL*/{ ApCsL = ApCsP ;                break ;}
         case 2:/*TAL*/{ ApCsL = ApCsU ;                break ;}
         // Back: at the first field it either ends with 90 (IndR) or wraps to the last. Otherwise
         // it goes to the nearest earlier field still waiting, and stays put if there is none.
         case 3:/*TAL*/{ 
           if (ApCsL == ApCsP) {
             if (IndR) {
               IndTFT = 90 ;  break ;
             } else { ApCsL = ApCsU ; break ; } 
           }
           int ApCsX = ApCsL                ;
           ApCsX--                          ;
           while (ApCsX >= ApCsP)
             if (Area.Campo[ApCsX].PorLeer) break ;
             else ApCsX -- ;
           if (ApCsX < ApCsP) break ;
           ApCsL = ApCsX                ; break ;}
         case 4:/*TAB*/ {
           // Tab from the field saved before a click jump returns to ApCsE. At the last field,
           // modification wraps to the first, CXC or BLA ends input with 0, and any other case
           // wraps.
           if (ApCsL == ApCsS) { ApCsS = -1 ; ApCsL = ApCsE ; break ; }
           if (ApCsL == ApCsU && EsModificacion ) { 
             ApCsL = ApCsP ; break ;
           }
           if (ApCsL == ApCsU && (Pantalla.CXC || Pantalla.BLA)) { 
             IndTFT  =  9 ; break ;
           }
           if (ApCsL == ApCsU && !Pantalla.CXC)  {
             ApCsL = ApCsP ; break ;
           }
           int ApCsX = ApCsL                ;
           ApCsX ++                         ;
           while (ApCsX <= ApCsU)
             if (Area.Campo[ApCsX].PorLeer) break ;
             else ApCsX ++ ;
           if (ApCsX > ApCsU) break ;
           ApCsL = ApCsX                ; break ;}
         // Up searches backwards and wraps once to ApCsU for a waiting field whose columns
         // C..C+NC-1 hold the current C. From C 10, a field at C 8 with NC 5 (8..12) matches.
         case 5:/*CAB*/ {
           if (ApCsL == ApCsP && IndR) {
             IndTFT = 90 ; break ;
           }
           int i = 0               ;
           int ColB = Area.Campo[ApCsL].C ; 
           boolean BuscarOtro = true     ;
           int ApCsX = ApCsL ;
           while (BuscarOtro) {
             ApCsX --                   ;
             if (ApCsX < ApCsP) {
               if (i > 0)  { break ; }
               else        { ApCsX = ApCsU      ; i = 1 ; }
             } 
             if (!Area.Campo[ApCsX].PorLeer || Area.Campo[ApCsX].C > ColB || 
                  Area.Campo[ApCsX].C + Area.Campo[ApCsX].NC - 1 < ColB)
               continue ;
             BuscarOtro = false     ;
           }
           if (BuscarOtro) break    ;
           ApCsL = ApCsX            ; break ;
          }
         case 6:/*CAD*/ {
           int i = 0               ; 
           int ColB = Area.Campo[ApCsL].C ; 
           boolean BuscarOtro = true     ;
           int ApCsX = ApCsL ;
           while (BuscarOtro) {
             ApCsX ++                   ;
             if (ApCsX > ApCsU) {
               if (i > 0)  { break ; }
               else        { ApCsX = ApCsP      ; i = 1 ; }
             } 
             if (!Area.Campo[ApCsX].PorLeer || Area.Campo[ApCsX].C > ColB || 
                  Area.Campo[ApCsX].C + Area.Campo[ApCsX].NC - 1 < ColB)
               continue ;
             BuscarOtro = false     ;
           }
           if (BuscarOtro) break    ;
           ApCsL = ApCsX              ; break ;
          }
         // Jumps to the clicked field ApCsM. If the click was before ApCsP, the current field is
         // saved in ApCsE and input ends with 90 so that Lectura can take the new field.
         case 7:        { 
           if (MousePendiente) {
             ApCsE = ApCsL       ;
             ApCsL = ApCsM       ;
             IndTFT = 90 ;
             break               ;
           }
           ApCsL = ApCsM         ;
           PosCaret = PosCaretM  ; 
           ApCsM = -1            ;
           break    ;
          }
       }
     }
    } while (IndTFT == 0) ;
    // 9 is an internal way to stop, reported as 0; -1 from BOR is reported as 21.
    if (IndTFT == 9) IndTFT = 0 ;
    if (IndTFT < 0) IndTFT = 20 - IndTFT ;
    ManejoCaret(2)       ;
    Tiempo = -1         ;
    HayLec = false        ;
    VSact = null ;
  }

  /**
   * Op 1 deletes at Pos, Op 2 inserts, and Op 3 writes over. Pos must lie within the field's NC
   * positions. The text is rebuilt from a char array, then only the changed span is repainted.
   */
  private void Modificar(int Op, int Pos, char Inf) {
    int LonC = Area.Campo[ApCsL].NC ;
    if (Pos < 0 ) return ;
    if (Pos > LonC-1 ) return ;
    // One spare slot lets an insert into a full field shift its last character without overflow;
    // that character is then dropped because Lon does not grow past NC.
    char InfC[] = new char[LonC+1] ;
    int Lon = Area.Campo[ApCsL].InfA.length() ;
    Area.Campo[ApCsL].InfA.getChars(0, Lon, InfC, 0) ;
    int LpTC = Pantalla.FMS.stringWidth(Area.Campo[ApCsL].InfA) ;
    int LpPos, LpTCi, LpTCf ;
    LpTCi = LpTC ;
    LpPos = LpTC ;
    if (Pos < Lon ) 
      LpPos = Pantalla.FMS.stringWidth( Area.Campo[ApCsL].InfA.substring(0,Pos)) ;
    switch (Op){
     case 1: { // BS y BR
       if (Pos < Lon ){
         for (int i=Pos+1 ; i<Lon ; i++) {
           InfC[i-1] = InfC[i] ; }
         Lon  -- ;
       }
       break ; }
     case 2: // Insercion
       if (Pos < Lon ) {
         // Inserting at or after the end falls through to the write-over case below.
         for (int i= Lon-1 ; i>=Pos ; i--) InfC[i+1] = InfC[i] ;
         if (Lon < LonC  ) Lon++ ;
         InfC[Pos] = Inf ;
         break ; } 
       // Tras el final del texto se graba como en el caso 3
     case 3: // Grabar ch
       // Writing past the end pads with spaces: text "AB" with Pos 4 becomes "AB" plus two spaces
       // plus the new character, length 5.
       if (Pos > Lon-1) {
         for (int i= Lon ; i<Pos  ; i++) InfC[i] = (char) 32 ;
         Lon = Pos+1 ;
       }
       InfC[Pos] = Inf ;
       break  ;
    }
    Area.Campo[ApCsL].InfA = new String(InfC, 0, Lon) ; 
    LpTCf = Pantalla.FMS.stringWidth(Area.Campo[ApCsL].InfA) ;
    LpTC = LpTCi ;
    if (LpTCf > LpTCi) LpTC = LpTCf ;
    // Repaints from the old x of Pos to the wider of the old and new text widths, so that both
    // growing and shrinking text are redrawn.
    repaint(MuX(Area.Campo[ApCsL].C) + LpPos, MuY(Area.Campo[ApCsL].R), LpTC - LpPos, MuY(Area.Campo[ApCsL].TR)) ;
    Area.Campo[ApCsL].Leido = true ; 
    Area.Campo[ApCsL].Enviado = false ; 
  }

  /**
   * Writes each field from ApCsP to ApCsU that is waiting, edited and not yet sent, then marks it
   * sent and no longer waiting. Buf starts with a 7-byte header: total length, current field and
   * count of fields, each as hundreds and units, and IndTFT in byte 4.
   */
  public int PasaLectura(byte Buf[]) {
    int k=7 ;
    int totc = 0 ;
    for (int i=ApCsP ; i<=ApCsU ; i++) {
      if (!Area.Campo[i].PorLeer || !Area.Campo[i].Leido || 
          Area.Campo[i].Enviado) continue ;
      Area.Campo[i].PorLeer = false   ;
      Area.Campo[i].Enviado = true    ;
      // Each record is the field number in two bytes, the text length, and then each character
      // converted by Sisinf.ConvX. Field 104 holding "AB" adds 1,5,2 and two bytes, moving k from
      // 7 to 12.
      Buf[k] = (byte) ((i+1) / 100)   ;
      Buf[k+1] = (byte) ((i+1) % 100) ;
      int ncar = Area.Campo[i].InfA.length() ;
      Buf[k+2] = (byte) ncar          ;
      k += 3                          ;
      byte TBuf[] = Area.Campo[i].InfA.getBytes(StandardCharsets.ISO_8859_1) ;
      for (int j=0 ; j<ncar ; j++, k++) {
         Buf[k] = Sisinf.ConvX(TBuf[j]) ;
      }
      totc ++ ;
    }
    // The header is filled last because k and totc are known only after the loop.
    Buf[0] = (byte) (k/100)         ;
    Buf[1] = (byte) (k % 100)       ;
    Buf[2] = (byte) ((ApCsL+1)/100)   ;
    Buf[3] = (byte) ((ApCsL+1) % 100) ;
    Buf[4] = (byte) IndTFT           ;
    Buf[5] = (byte) (totc / 100) ;
    Buf[6] = (byte) (totc % 100) ;
    return k ;
  }

/**
 * While input runs, it shows the second cursor over any field still waiting in the read range.
 * Edges count as inside.
 */
static class RCTMouseEvM extends MouseMotionAdapter{
 final VST MiVSM ;
 RCTMouseEvM(VST lvst ){ MiVSM = lvst ;  }
    public void mouseMoved(MouseEvent e){
    if (!MiVSM.HayLec) return ;
    int x=e.getX();
    int y=e.getY();
    for ( int i=MiVSM.ApCsP ; i<=MiVSM.ApCsU ; i++) {
      if (!MiVSM.Area.Campo[i].PorLeer) continue ;
      int X = x ;
      int Y = y ;
      X -= MiVSM.MuX(MiVSM.Area.Campo[i].C) ;
      Y -= MiVSM.MuY(MiVSM.Area.Campo[i].R) ;
      if (X>=0 && Y>=0 && X<= MiVSM.MuX(MiVSM.Area.Campo[i].TC) && Y<= MiVSM.MuY(MiVSM.Area.Campo[i].TR)){
        MiVSM.setCursor(  Pantalla.TipoCursor[1]);
        return ;
      }
    }
    MiVSM.setCursor(  Pantalla.TipoCursor[0]);
    return ;
  }
}

/**
 * Handles clicks during input. The right button and the left button on a field both hand a code to
 * PonerInf.
 */
static class RCTMouseEv extends MouseAdapter{
 final VST MiVS ;
 RCTMouseEv(VST lvst ){ MiVS = lvst ;  }
  public void mouseExited (MouseEvent e) { 
    MiVS.setCursor( Pantalla.TipoCursor[0]) ; 
  }
  public void mouseClicked(MouseEvent e) {
    // A click is ignored while an earlier one is still pending in ApCsM.
    if (!MiVS.HayLec || MiVS.ApCsM != -1) return ;
    // 10 matches the LF code in ProcesarLectura.
    if (e.getButton()==MouseEvent.BUTTON3) {
      VST.PonerInf(10)    ; 
      return       ;
    } else if (e.getButton()== MouseEvent.BUTTON1) {
      int x=e.getX();
      int y=e.getY();
      for ( int i=MiVS.ApCsP ; i<=MiVS.ApCsU ; i++) {
        if (!MiVS.Area.Campo[i].PorLeer) continue ;
        if ((MiVS.Area.Campo[i].Ind & 1) != 0) continue ;
        int X = x ;
        int Y = y ;
        X -= MiVS.MuX(MiVS.Area.Campo[i].C) ;
        Y -= MiVS.MuY(MiVS.Area.Campo[i].R) ;
        if (X>=0 && Y>=0 && X<= MiVS.MuX(MiVS.Area.Campo[i].TC) 
        && Y<= MiVS.MuY(MiVS.Area.Campo[i].TR)){
          MiVS.ApCsM = i ;
          int lon = VST.VSact.Area.Campo[MiVS.ApCsM].InfA.length() ;
          MiVS.PosCaretM = lon ;
          // The caret goes before the first character l whose prefix is at least as wide as the
          // click's x, or at the end. If the prefixes "", "A" and "AB" measure 0, 7 and 14, then x
          // 10 gives 2.
          for (int l=0 ; l<lon ; l++) {
            String SX = VST.VSact.Area.Campo[MiVS.ApCsM].InfA.substring(0,l) ;
            if (X <= Pantalla.FMS.stringWidth(SX)) {
              MiVS.PosCaretM = l ;
              break ;
            }
          }
          // 16 matches the 0x10 SDM code, which moves input to ApCsM.
          VST.PonerInf(16)    ; 
          return       ;
        }
      }
      // Fields before ApCsP can be clicked only when IndR was set. Such a click also sets
      // MousePendiente, so the jump ends input.
      if (!MiVS.IndR) return ;
      for ( int i=0 ; i<MiVS.ApCsP ; i++) {
        if (MiVS.Area.Campo[i].Tipo != 2 || MiVS.Area.Campo[i].Lem != 1) continue ;
        int X = x ;
        int Y = y ;
        X -= MiVS.MuX(MiVS.Area.Campo[i].C) ;
        Y -= MiVS.MuY(MiVS.Area.Campo[i].R) ;
        if (X>=0 && Y>=0 && X<= MiVS.MuX(MiVS.Area.Campo[i].TC) 
        && Y<= MiVS.MuY(MiVS.Area.Campo[i].TR)){
          MiVS.ApCsM = i ;
          int lon = VST.VSact.Area.Campo[MiVS.ApCsM].InfA.length() ;
          MiVS.PosCaretM = lon ;
          for (int l=0 ; l<lon ; l++) {
            String SX = VST.VSact.Area.Campo[MiVS.ApCsM].InfA.substring(0,l) ;
            if (X <= Pantalla.FMS.stringWidth(SX)) {
              MiVS.PosCaretM = l ;
              break ;
            }
          }
          MiVS.MousePendiente = true ;
          VST.PonerInf(16)    ; 
          return       ;
        }
      }
      return    ;
    }
  }
}
}
