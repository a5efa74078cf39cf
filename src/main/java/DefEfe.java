/*
 * Modal dialog where the user picks one of twelve fill effects: none, a gradient, or one of ten
 * textures. Interior lays out the controls, paints a live preview and turns every control event
 * into a numbered case for Control. Texture choices fetch an 8x8 tile from ParmSis.SacarEfecto.
 * The gradient runs from color TColorDes[cl] to the color cf that CalVal computes. Accept, Cancel
 * and closing the window all report through menu.Regre and then dispose the dialog.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

class DefEfe extends JDialog
{	private static final long serialVersionUID = 1L;
	private Interior in;
	private JRadioButton[] rb; private JRadioButton rb1;
	private JComboBox ls,ls1; private JButton[] bt;
	private String[] st;
	private int				wa;
	private int				ha;
	private final int 		mxe=12;
	private BufferedImage	bi;
	/**
	 * nefe is the chosen effect index: 0 none, 1 gradient, 2 to 11 textures. vefe is the gradient
	 * step, kept at 20, 40 or 60 while the dialog is open.
	 */
	private int				nefe,vefe;
	private Color			cf;
	private int				cl;
	private MenuSis			menu;
	/**
	 * fnd selects the background-effects wording and a shorter dialog. When it is false, the "use
	 * gradient when not applicable" row is added.
	 */
	private boolean			fnd;

	/**
	 * Closing the window takes the same path as the Cancel button (case 13), so the selection is
	 * discarded.
	 */
	static class DlgEventos extends WindowAdapter
	{	final DefEfe efe;
		DlgEventos(DefEfe efe)
		{	this.efe = efe;
		}

	// EVENTOS DE VENTANA
		// El cierre desde la ventana es Cancelar: lo elegido se ignora
		public void windowClosing(WindowEvent e)
		{	efe.in.Control(13);
		}
	}

	static class Interior extends JComponent implements ActionListener
	{	private static final long serialVersionUID = 1L;
		final DefEfe efe;
		Interior(DefEfe efe)
		{	this.efe = efe;
			ButtonGroup gr = new ButtonGroup();
			// EFECTOS DE FONDO
			int X=20,Y=20;
			for(int I=0 ; I<12 ; I++)
			{	add(efe.rb[I]); efe.rb[I].addActionListener(this);
				gr.add(efe.rb[I]);
				// The step combo ls sits beside the second radio button, the gradient one, because
				// only that effect uses it directly.
				efe.rb[I].setBounds(X,Y,90,20); if(I==1){add(efe.ls); efe.ls.addActionListener(this); efe.ls.setBounds(X+90,Y,50,20);}
				Y+=22;
			}
			// BOTONES
			X+=148; Y=264;
			add(efe.bt[0]); efe.bt[0].addActionListener(this); efe.bt[0].setBounds(X,Y+2,100,26);
			add(efe.bt[1]); efe.bt[1].addActionListener(this); efe.bt[1].setBounds(X+105,Y+2,100,26);
			// GRADIENTE CUANDO NO APLIQUE
			if(!efe.fnd)
			{	X=12;Y+=34;
				add(efe.rb1);	efe.rb1.addActionListener(this); efe.rb1.setBounds(X,Y,210,20);
				add(efe.ls1); efe.ls1.addActionListener(this); efe.ls1.setBounds(X+211,Y,50,20);
			}
		}

		public void paintComponent(Graphics g)
		{	Rectangle r = getBounds(); int W=r.width-1, H=r.height-1;
			g.setColor(Color.lightGray); g.fillRect(0,0,W,H);
			// Draws a sunken frame around the radio column, then sets X, W and H to the preview
			// box to its right.
			int X=18,Y=18; W=145; H=274;
			g.setColor(Color.darkGray); g.drawLine(X,Y,X+W,Y); g.drawLine(X,Y,X,Y+H);
			g.setColor(Color.white); g.drawLine(X+W,Y,X+W,Y+H); g.drawLine(X,Y+H,X+W,Y+H);
			X += W+5; H -= 40; W = 205;
			Graphics2D g2 = (Graphics2D)g; Rectangle rc = new Rectangle(X,Y,W,H);
			// PINTAR SIN GRADIENTE
			if(efe.nefe>1 && efe.nefe<12 && efe.bi!=null)
			{	r = new Rectangle(0,0,8,8);
				g2.setPaint(new TexturePaint(efe.bi,r));
				g2.fill(rc);
			}
			// PINTAR CON GRADIENTE
			if(efe.nefe==1)
			{	GradientPaint GP = new GradientPaint(W/2, 0, Pantalla.TColorDes[efe.cl], W/2, H-1, efe.cf);
				g2.setPaint(GP); g2.fill(rc);
			}
			g.setColor(Color.white); g.drawLine(X,Y,X+W,Y); g.drawLine(X,Y,X,Y+H);
			g.setColor(Color.black); g.drawLine(X+W,Y,X+W,Y+H); g.drawLine(X,Y+H,X+W,Y+H);
		}

		/**
		 * Event codes: 0 to 11 are the effect radios, 12 Accept, 13 Cancel, 14 and 15 the two step
		 * combos, and 16 the fallback radio.
		 */
		private void Control(int EV)
		{	// RADIO BUTTONS juntos con los BOTONES
			if(EV<12)
			{	efe.nefe = EV;
				// "None" and "Gradient" have no fallback, so the fallback radio and its combo are
				// disabled; textures re-enable the combo only if the radio is checked.
				if(efe.nefe<=1) {efe.rb1.setEnabled(false); efe.ls1.setEnabled(false);}
				else {efe.rb1.setEnabled(true); efe.ls1.setEnabled(efe.rb1.isSelected());}
				if(efe.nefe==1) {efe.ls.setEnabled(true); efe.bi = null;}
				else {efe.bi = ParmSis.SacarEfecto(efe.cl,efe.nefe-1); efe.ls.setEnabled(false);}
				repaint();
			}
			// ACEPTAR | CANCELAR
			else if(EV==12)
			{	if(efe.nefe==0) efe.vefe=0;
				// A texture with the fallback unchecked returns a step of 0. For example, nefe 5
				// with rb1 off sends (true, fnd, 5, 0).
				if(efe.nefe>1 && !efe.rb1.isSelected()) efe.vefe=0;
				efe.menu.Regre(true,efe.fnd,efe.nefe,efe.vefe); efe.dispose();
			}
			else if(EV==13)
			{	efe.menu.Regre(false,efe.fnd,0,0); efe.dispose();
			}
			// AVANCE EFECTO
			else if(EV==14)
			{	switch(efe.ls.getSelectedIndex())
				{	case 0: efe.vefe = 20; break;
					case 1: efe.vefe = 40; break;
					case 2: efe.vefe = 60; break;
				}
				// Mirrors the choice into the other combo so both always show the same step.
				efe.ls1.setSelectedIndex(efe.vefe==20?0:efe.vefe==40?1:2);
				efe.CalVal(); repaint();
			}
			else if(EV==15)
			{	switch(efe.ls1.getSelectedIndex())
				{	case 0: efe.vefe = 20; break;
					case 1: efe.vefe = 40; break;
					case 2: efe.vefe = 60; break;
				}
				efe.ls.setSelectedIndex(efe.vefe==20?0:efe.vefe==40?1:2);
				efe.CalVal();
			}
			// GRADIENTE CUANDO NO APLIQUE
			else if(EV==16) {efe.ls1.setEnabled(efe.rb1.isSelected());}
		}

	// EVENTOS
		public void actionPerformed(ActionEvent ae)
		{	for(int I=0 ; I<12 ; I++) if(ae.getSource()==efe.rb[I]) {Control(I); return;}
			for(int I=0 ; I<2 ; I++) if(ae.getSource()==efe.bt[I]) {Control(I+12); return;}
			if(ae.getSource()==efe.ls) {Control(14); return;}
			if(ae.getSource()==efe.ls1) {Control(15); return;}
			if(ae.getSource()==efe.rb1) {Control(16); return;}
		}
	}

// CALCULAR VALOR DEL EFECTO
	private void CalVal()
	{	int R = Pantalla.TColorDes[cl].getRed();
		int G = Pantalla.TColorDes[cl].getGreen();
		int B = Pantalla.TColorDes[cl].getBlue();
		if(cl==2) {R+=vefe; G+=vefe; B+=vefe;}
		else if(cl>10)	{if(R==255) R-=vefe;
						 if(G==255) G-=vefe;
						 if(B==255) B-=vefe;
						}
		else			{if(R!=0) R+=vefe;
						 if(G!=0) G+=vefe;
						 if(B!=0) B+=vefe;
						}
		cf = new Color(R,G,B);
	}

// INICIALIZADORES
	DefEfe(Pantalla pan, MenuSis menu, boolean fnd, int ne, int ve)
	{	super(pan,true);
		super.setTitle(ParmSis.Idioma?fnd?"Efectos de fondo":"Efectos de áreas":fnd?"Background effects":"Windows effects");
		this.fnd = fnd;
		this.menu = menu;
		nefe = ne;
		vefe = ve;
		// Any step other than 20, 40 or 60 is reset to 20 so the combo index mapping below stays
		// valid.
		if(vefe!=20 && vefe!=40 && vefe!=60) vefe = 20;
		String[] d = new String[]{"20","40","60"};
		ls = new JComboBox(d); ls.setBackground(Color.white);
		ls.setSelectedIndex(vefe==20?0:vefe==40?1:2);
		ls.setEnabled(nefe==1);
		ls1 = new JComboBox(d); ls1.setBackground(Color.white);
		ls1.setSelectedIndex(vefe==20?0:vefe==40?1:2);
		ls1.setEnabled(nefe!=1 && nefe!=0);
		// TEXTOS
		st = new String[15];
		if(ParmSis.Idioma)
		{	st[0] = new String("Ninguno");
			st[1] = new String("Gradiente");
			st[2] = new String("Curvas");
			st[3] = new String("Difuso");
			st[4] = new String("Laberinto");
			st[5] = new String("Ladrillos");
			st[6] = new String("Piedras");
			st[7] = new String("Puntos");
			st[8] = new String("Rayas");
			st[9] = new String("Redes");
			st[10] = new String("Circulos");
			st[11] = new String("Rombos");
			st[12] = new String("Aceptar");
			st[13] = new String("Cancelar");
			st[14] = new String("Usar gradiente cuando no aplica");
		}
		else st = new String[]{"None","Gradient","Curves","Diffuse","Labyrinth","Bricks","Stones","Dots",
			"Stripes","Nets","Circles","Rhombs","Accept","Cancel","Use gradient when not applicable"};
		// VALORES
		wa = 400; ha = fnd?335:350; cl = 10;
		// RADIO BUTTONS
		rb = new JRadioButton[mxe];
		for(int I=0 ; I<mxe ; I++)
		{	rb[I] = new JRadioButton(st[I]); rb[I].setBackground(Color.lightGray);
			rb[I].setSelected(nefe==I);
		}
		rb1 = new JRadioButton(st[14]); rb1.setBackground(Color.lightGray); rb1.setSelected(!(nefe==0 || nefe==1));
		// BOTONES
		bt = new JButton[2];
		bt[0]= new JButton(st[12]); bt[0].setBackground(Color.gray);
		bt[1]= new JButton(st[13]); bt[1].setBackground(Color.gray);
		// MANEJO DE EVENTOS
		setFocusable(true); addWindowListener(new DlgEventos(this));
		// SETEOS INICIALES GLOBALES
		setBounds(100,40,wa,ha);
		in = new Interior(this); getContentPane().add(in); in.setBounds(0,0,wa,ha);
		// Loads the preview texture up front so the first paint matches the starting effect, then
		// computes cf for the gradient.
		if(nefe>1 && nefe<12) bi = ParmSis.SacarEfecto(cl,nefe-1); else bi=null;
		CalVal();
	}
}
