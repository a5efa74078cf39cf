/*
 * Presents a menu-style selection area in which option fields (Tipo 4) are each followed by their
 * text (Tipo 5) and image (Tipo 6) fields, and one option at a time is highlighted. Lectura
 * decodes which options are selectable and which one starts highlighted, then ProcesarLectura
 * consumes queued input codes from InfLec to move the highlight, pick an option by letter, or
 * finish. Mouse listeners call VSSelMouse, which passes codes through PonerInf that
 * ProcesarLectura later handles. When a choice or a transfer key ends the read, PasaLectura packs
 * the result into a 7-byte reply. The highlight that is drawn is whatever ApCsS holds at repaint
 * time.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

class VSSel extends VS {
        private static final long serialVersionUID = 1L;
        /**
         * Indices into Area.Campo: P and U bound the selectable range, S is the highlighted
         * option, M is the option under the mouse, and E is the option held when the last read
         * ended; -1 means unset.
         */
        private int ApCsP=-1, ApCsM=-1, ApCsU=-1, ApCsS=-1, ApCsE=-1;
        /**
         * Counts option fields from index 0 through the chosen one, so it is 1-based and stays 0
         * until a choice ends the read.
         */
        private int TNOP=0;           // Numero de la opcion seleccionada
        /**
         * When true, a tick mark is drawn beside the highlighted option as well as the colours.
         */
        private boolean UsarCuadro=false;

        public void Flecha(int op) {}  // Sin uso en seleccion

        public VSSel (byte []Inf) {
                super(Inf);
                // If the selected and unselected colour pairs are the same, highlighting by colour
                // would show nothing, so the tick mark is switched on.
                if (Area.Color[3]==Area.Color[5] &&
                    Area.Color[4]==Area.Color[6])
                    UsarCuadro=true;
                addMouseListener(new SelMouseEv(this));
                addMouseMotionListener(new SelMouseEvM(this));
        }

        public void ManejoCaret (int Op) {}   // Sin caret en seleccion

        public void paintComponent(Graphics g) {
                // Nothing is drawn until Area.Revisada is set.
                if (!Area.Revisada) return;
                g.setFont(Pantalla.FontPS);                  // Escribir letras en esta Fuente

                super.PintaI(g);

                if (UsarCuadro) {
                   for (int i=0;i<Area.Campo.length;i++) {
                       if (Area.Campo[i].Tipo==4 && i==ApCsS) {
                           g.setColor(Pantalla.TColorDes[Area.Color[2]]);  // Pintar flecha
                           // The mark is a V-shaped tick that is SAvanceX wide, with its bottom at
                           // y0+SAvanceY; each stroke is drawn twice, one pixel apart, to thicken
                           // it.
                           int x0=MuX(Area.Campo[i].C), y0=MuY(Area.Campo[i].R);
                           g.drawLine(x0,               y0+SAvanceY-SAvanceX/2,   x0+SAvanceX/2, y0+SAvanceY);
                           g.drawLine(x0,               y0+SAvanceY-SAvanceX/2-1, x0+SAvanceX/2, y0+SAvanceY-1);
                           g.drawLine(x0+SAvanceX/2,    y0+SAvanceY,              x0+SAvanceX,   y0+SAvanceY-SAvanceX);
                           g.drawLine(x0+SAvanceX/2,    y0+SAvanceY-1,            x0+SAvanceX,   y0+SAvanceY-SAvanceX-1);
                           break;
                       }
                   }
                }


                boolean PonerSel=false;

                // PonerSel carries forward from the latest option field, so every text field after
                // an option takes that option's colours until the next option field resets it.
                for (int i=0;i<Area.Campo.length;i++) {
                    if (Area.Campo[i].Tipo==4) {
                        PonerSel=false;
                        if (i==ApCsS)
                            PonerSel=true;
                    }
                    if (Area.Campo[i].Tipo==5 && Area.Campo[i].InfA.length()>0) {    // Recuadro con letras

                        int ColRec, ColInf;
                        if (PonerSel) {
                            ColRec=Area.Color[3]; ColInf=Area.Color[4];
                        }
                        else {
                            ColRec=Area.Color[5]; ColInf=Area.Color[6];
                        }

                        AttributedString AS1 = new AttributedString(Area.Campo[i].InfA);
                        AS1.addAttribute(TextAttribute.FONT, Pantalla.FontPS);
                        AS1.addAttribute(TextAttribute.FOREGROUND, Pantalla.TColorDes[ColInf]);
                        if (Area.Color[0]!=ColRec)                   // No poner recuadro si igual a fondo
                           AS1.addAttribute(TextAttribute.BACKGROUND, Pantalla.TColorDes[ColRec]);

                        if (Area.Tipo==3) {
                           // PosCS is 1-based: pos 3 underlines the character at index 2, which is
                           // the key that selects this option; values out of range add no
                           // underline.
                           int pos = Area.Campo[i].PosCS;           // Subrayar caracter de seleccion
                           if (pos>=1 && pos<=Area.Campo[i].InfA.length())
                              AS1.addAttribute(  TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, pos-1, pos);
                        }

                        Graphics2D g2d = (Graphics2D)g;
                        // The baseline is shifted down from the cell row by Pantalla.DesfB.
                        g2d.drawString(AS1.getIterator(), MuX(Area.Campo[i].C),MuY(Area.Campo[i].R)+Pantalla.DesfB);
                        
                    }
                }

                super.PintaF(g);

        }

        /**
         * Empties every text field and detaches every shown image, releasing one use of its image
         * entry through UsosIMAE(-1).
         */
        public void BorrarCampos () {
                for (int i=0;i<Area.Campo.length;i++) {           // Borrar No-Protegidos de Area
                    if (Area.Campo[i].Tipo==5)
                       Area.Campo[i].InfA = new String();
                    if (Area.Campo[i].Tipo==6 && Area.Campo[i].ima!=null) {
                       remove(Area.Campo[i].ima);     // Quitar imagen corriente
                       Area.Campo[i].ima=null;
                       Area.Campo[i].imae.UsosIMAE(-1);
                    }
                }
        }

        public synchronized void PintarArea () {
                Escribir=false;
                repaint();
        }

        /**
         * Clears the highlight and every selectable flag; Lectura sets them again for the next
         * read.
         */
        public void InicioLectura () {                 // Inicializar lectura
                Tiempo=-1;
                ApCsS=-1;
                for (int i=0;i<Area.Campo.length;i++)
                    Area.Campo[i].Seleccionable=false;
        }

        /**
         * Decodes the selection request in Inf and starts a read. Each field index arrives as two
         * base-100 digits and is 1-based, so bytes 0,5 give index 4. Returns false without
         * starting the read if ncar is wrong or any index is out of range, null, or not an option
         * field; indices decoded before that point stay set.
         */
        public boolean Lectura (int ind, int ncar, byte[] Inf) {
               int i, i1, j, ApCsX=0, tc;

               // Fixed form: exactly three indices in the order current, first, last, and every
               // option field between first and last becomes selectable. For example, bytes
               // 0,5,0,3,0,9 give S=4, P=2, U=8.
               if (Area.Tipo==3) {
                   if (ncar!=6) return false;

                   i1=0; j=0;
                   while (i1<3) {
                       ApCsX=Inf[j]*100+Inf[j+1]-1;
                       if (ApCsX<0 || ApCsX>=Area.Campo.length || Area.Campo[ApCsX]==null || Area.Campo[ApCsX].Tipo!=4) return false;
                       if (i1==0) ApCsS=ApCsX;
                       if (i1==1) ApCsP=ApCsX;
                       if (i1==2) ApCsU=ApCsX;
                       i1++;
                       j+=2;
                   }

                   for (i1=ApCsP;i1<=ApCsU;i1++)
                       if (Area.Campo[i1].Tipo==4) Area.Campo[i1].Seleccionable=true;
               } else {
                   // Listed form: a flag byte, then (ncar-1)/2 index pairs. The first pair is the
                   // current option, the second is the first option, the last bound is the largest
                   // index seen, and only the listed options become selectable. With ncar=7 there
                   // are three pairs.
                   if (ncar<5) return false;
                   if (Inf[0]==1) UsarCuadro=true;   // usar flecha
                   tc=(ncar-1)/2;
                   ApCsU=-1;
                   i=0; j=1;                                       // 0: S, 1: P, mayor: U
                   while (i<tc) {
                       ApCsX=Inf[j]*100+Inf[j+1]-1;
                       if (ApCsX<0 || ApCsX>=Area.Campo.length || Area.Campo[ApCsX]==null || Area.Campo[ApCsX].Tipo!=4) return false;
                       if (i==0) ApCsS=ApCsX;
                       if (i==1) ApCsP=ApCsX;
                       if (ApCsX>ApCsU) ApCsU=ApCsX;
                       Area.Campo[ApCsX].Seleccionable=true;
                       i++;
                       j+=2;
                   }
               }

               // A positive TL arms the timeout; ProcesarLectura reloads it for every input code.
               if (Area.TL>0) Tiempo=Area.TL;

               // VSact points to this view until ProcesarLectura ends the read.
               VSact=this;
               this.requestFocus();
               IndTFT=0;
               TNOP=0;

               PintarArea();

               for (i=0;i<Area.Campo.length;i++)      // Iniciar lectura en imagenes
                   if (Area.Campo[i].Tipo==6 && Area.Campo[i].ima!=null)
                      Area.Campo[i].ima.InicioLecSel(this);

               // Handles any input already queued, so the read can end at once.
               ProcesarLectura(true);

               return true;
        }

        /**
         * Consumes codes from InfLec between ApInfS and ApInfE. A call with IndOp false does
         * nothing unless a read is active, and a call with IndOp true marks one active. The loop
         * stops right after a code that sets IndTFT or TNOP, which leaves later codes in the
         * buffer.
         */
        public synchronized void ProcesarLectura (boolean IndOp) {
               int i, i1, IndFC, ApCsX, ApCsI, ColB, CarTec;
               boolean BuscarOtro;

               if (!IndOp && !HayLec) return;
               if (IndOp) HayLec=true;

               // The starting highlight is kept so the area is repainted only if the input moved
               // it.
               ApCsI=ApCsS;
               
lei:           while (ApInfS<ApInfE) {
                    if (Area.TL>0) Tiempo=Area.TL;
                    IndFC=0;

tecla:              switch (InfLec[ApInfS]) {

                    case 10:           // Enter o click - terminar seleccion
                         IndFC=0x0008; break;
                    case 15:           // Opcion de transferencia
                         IndTFT=-1;
                         break;
                    case 16:           // Mover mouse
                         IndFC=0x0007; break;
                    case 18:           // Avanzar FC
                         IndFC=0x0004; break;

                    default:

                         // Codes 1 to 6 map directly onto the move cases below.
                         if (InfLec[ApInfS]>=1 && InfLec[ApInfS]<=6) {
                            IndFC=InfLec[ApInfS];
                            break;
                         }
                         // Codes 21 to 29 are function keys 1 to 9 and count only when their bit
                         // is set in BitsTF: code 23 checks bit 2 and sets IndTFT to 3. Key 9 acts
                         // as Enter instead.
                         if (InfLec[ApInfS]>=21 && InfLec[ApInfS]<=29) {
                            i=InfLec[ApInfS]-21;
                            if ((Area.BitsTF&(1<<i))!=0) {
                                 IndTFT=InfLec[ApInfS]-20;
                                 if (IndTFT==9) { IndFC=0x0008; IndTFT=0; }
                            }
                            break;
                         }
                         // Other control codes are ignored.
                         if (InfLec[ApInfS]<' ') break;

                         // ASCII letters are upper-cased and the key is matched against each
                         // selectable option's CarSel; the first match becomes the choice and ends
                         // the read.
                         CarTec=InfLec[ApInfS];
                         if (CarTec>='a' && CarTec<='z') CarTec-=0x20;

                         for (ApCsX=ApCsP;ApCsX<=ApCsU;ApCsX++)
                             if (Area.Campo[ApCsX].Tipo==4 &&
                                 Area.Campo[ApCsX].Seleccionable &&
                                 Area.Campo[ApCsX].CarSel==CarTec) {

                                 IndFC=0x0008;
                                 ApCsS=ApCsX;

                                 break tecla;
                             }
                    }    ///  Fin del switch

                    // Reached after every code, including a letter match that leaves through break
                    // tecla.
                    ApInfS++;

                    if (IndFC>0)
mover:              switch (IndFC) {

                          case 0x0001:                                 // Ir al primero
                                 ApCsS=ApCsP;
                                 break;
                          case 0x0002:                                 // Ir al ultimo
                                 ApCsS=ApCsU;
                                 break;
                          case 0x0003:                                 // Retroceder FC
                                 // Wraps from the first option to the last; otherwise steps back
                                 // to the nearest selectable option, and stays put if there is
                                 // none.
                                 if (ApCsS==ApCsP)
                                    ApCsS=ApCsU;
                                 else {
                                    for (ApCsX=ApCsS-1;ApCsX>=ApCsP;ApCsX--)
                                        if (Area.Campo[ApCsX].Tipo==4 && Area.Campo[ApCsX].Seleccionable) {
                                           ApCsS=ApCsX;
                                           break mover;
                                        }
                                 }
                                 break;
                          case 0x0004:                                      // Avanzar FC
                                 // Mirror of the backward step: wraps from the last option to the
                                 // first, otherwise moves to the next selectable option.
                                 if (ApCsS==ApCsU)
                                    ApCsS=ApCsP;
                                 else {
                                    for (ApCsX=ApCsS+1;ApCsX<=ApCsU;ApCsX++)
                                        if (Area.Campo[ApCsX].Tipo==4 && Area.Campo[ApCsX].Seleccionable) {
                                           ApCsS=ApCsX;
                                           break mover;
                                        }
                                 }
                                 break;
                          case 0x0005:                                 // Retroceder FC en la misma columna
                                 // Searches backwards for a selectable option in the same column
                                 // C, wrapping once from the first option to the last. i1 counts
                                 // the wrap, and passing the start a second time leaves ApCsS
                                 // unchanged. With only one option in the column, the search wraps
                                 // round to itself.
                                 i1=0;
                                 ColB=Area.Campo[ApCsS].C;
                                 BuscarOtro=true;
                                 ApCsX=ApCsS;
                                 while (BuscarOtro) {
                                       ApCsX--;
                                       if (ApCsX<ApCsP) { if (i1>0) break mover; else { ApCsX=ApCsU; i1++; }}
                                       if (Area.Campo[ApCsX].Tipo==4 && Area.Campo[ApCsX].Seleccionable && Area.Campo[ApCsX].C==ColB)
                                          BuscarOtro=false;
                                 }
                                 ApCsS=ApCsX;
                                 break;
                          case 0x0006:                                 // Avanzar FC en la misma columna
                                 // Same column search forwards, wrapping once from the last option
                                 // to the first.
                                 i1=0;
                                 ColB=Area.Campo[ApCsS].C;
                                 BuscarOtro=true;
                                 ApCsX=ApCsS;
                                 while (BuscarOtro) {
                                       ApCsX++;
                                       if (ApCsX>ApCsU) { if (i1>0) break mover; else { ApCsX=ApCsP; i1++; }}
                                       if (Area.Campo[ApCsX].Tipo==4 && Area.Campo[ApCsX].Seleccionable && Area.Campo[ApCsX].C==ColB)
                                          BuscarOtro=false;
                                 }
                                 ApCsS=ApCsX;
                                 break;
                          case 0x0007:                                 // Poner puntero en Mouse
                                 // VSSelMouse sets ApCsM before it queues code 16.
                                 ApCsS=ApCsM;
                                 break;

                          case 0x0008:                                 // Fin - calcular numero de opcion
                                 // Counts option fields from index 0, not from ApCsP: options at
                                 // 0, 3 and 6 with ApCsS=6 give TNOP=3.
                                 for (i=0;i<=ApCsS;i++)
                                     if (Area.Campo[i].Tipo==4)
                                        TNOP++;
                                 break;
                    }

                    if (IndTFT!=0 || TNOP!=0) break lei;
               }

               if (ApCsI!=ApCsS) PintarArea();   // Refrescar pantalla si algo cambio por manejo teclado

               if (IndTFT!=0 || TNOP!=0) {
                  // Code 15 left IndTFT at -1, which becomes 21 here.
                  if (IndTFT<0) IndTFT=20-IndTFT;   // Option para transferencia
                  HayLec=false;
                  VSact=null;
                  Tiempo=-1;
                  // The final choice is kept in ApCsE for PasaLectura and the highlight is
                  // cleared, so the repaint below shows no selection.
                  ApCsE=ApCsS;
                  ApCsI=-1;
                  ApCsS=-1;
                  setCursor(Pantalla.TipoCursor[0]);
                  PintarArea();
                  
                  for (i=0;i<Area.Campo.length;i++)                             // Comunicar terminacion
                      if (Area.Campo[i].Tipo==6 && Area.Campo[i].ima!=null)
                         Area.Campo[i].ima.FinLecSel();
               }
        }

        /**
         * Writes a 7-byte reply: the length as 0,7, then the transfer code, then TNOP as two
         * base-100 digits, then the final field index in the same 1-based pair form that Lectura
         * reads. TNOP=123 gives 1,23 and ApCsE=4 gives 0,5.
         */
        public int PasaLectura (byte[] Buf) {
               Buf[0]=0;                                       //   Longitud 7
               Buf[1]=7;
               Buf[2]=(byte)(IndTFT);
               Buf[3]=(byte)(TNOP/100);
               Buf[4]=(byte)(TNOP%100);
               Buf[5]=(byte)((ApCsE+1)/100);
               Buf[6]=(byte)((ApCsE+1)%100);
               return 7;
        }

        public void VSSelMouse (int Op, int x, int y) {     // 1 Mover, 2 Salio, 3 Click
               int X=x, Y=y, j;

               // Hover: for each selectable option, tests the run of text and image fields right
               // after it. A point inside one, measured from MuX(C),MuY(R) over MuX(TC),MuY(TR),
               // records the option in ApCsM, changes the cursor and queues code 16 to move the
               // highlight there.
               if (Op==1) {
                  if (!HayLec) return;

                  for (int i=ApCsP;i<=ApCsU;i++)
                      if (Area.Campo[i].Tipo==4 && Area.Campo[i].Seleccionable) {
                         ApCsM=i;
                         for (j=i+1;j<Area.Campo.length;j++) {
                             if (!(Area.Campo[j].Tipo==5 || Area.Campo[j].Tipo==6)) break;
                             X=x; Y=y; X-=MuX(Area.Campo[j].C);Y-=MuY(Area.Campo[j].R);
                             if (X>=0 && Y>=0 && X<=MuX(Area.Campo[j].TC) && Y<=MuY(Area.Campo[j].TR)) {
                                setCursor(Pantalla.TipoCursor[2]);
                                PonerInf(16);
                                return;
                             }
                         }
                      }
                  // No field was hit, so the default cursor is restored.
                  setCursor(Pantalla.TipoCursor[0]);
                  return;
               }
               if (Op==2) {
                  setCursor(Pantalla.TipoCursor[0]);
                  return;
               }
               if (Op==3) {
                  if (!HayLec) return;

                  // Click: only the fields after the current option are tested, so a click
                  // confirms the option that the hover already highlighted; a hit queues code 10,
                  // the same as Enter.
                  for (j=ApCsS+1;j<Area.Campo.length;j++) {
                      if (!(Area.Campo[j].Tipo==5 || Area.Campo[j].Tipo==6)) break;
                      X=x; Y=y; X-=MuX(Area.Campo[j].C);Y-=MuY(Area.Campo[j].R);
                      if (X>=0 && Y>=0 && X<=MuX(Area.Campo[j].TC) && Y<=MuY(Area.Campo[j].TR)) {
                         setCursor(Pantalla.TipoCursor[0]);
                         PonerInf(10);
                         return;
                      }
                  }
                  return;
               }
        }

        /**
         * Passes pointer motion to VSSelMouse as operation 1.
         */
        static class SelMouseEvM extends MouseMotionAdapter {
               final VSSel owner;
               
               SelMouseEvM (VSSel sel) { owner=sel; }

               public void mouseMoved(MouseEvent e) {
                      int x = e.getX();
                      int y = e.getY();
                      owner.VSSelMouse (1,x,y);
               }
        }

        static class SelMouseEv extends MouseAdapter {
               final VSSel owner;
               
               SelMouseEv (VSSel sel) { owner=sel; }

               public void mouseExited(MouseEvent e) {
                      owner.VSSelMouse (2,0,0);
               }
               public void mouseClicked(MouseEvent e) {
                  // Only the primary button counts, and focus is taken before the click is
                  // handled.
                  if (e.getButton()!=MouseEvent.BUTTON1) return;
                  owner.requestFocus();
                  int x = e.getX();
                  int y = e.getY();
                  owner.VSSelMouse (3,x,y);
               }
        }

}

// Fin Clase VSSel
