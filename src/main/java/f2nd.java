/*
 * Lets the user guess a randomly drawn function by typing a formula. A reference curve (green) is
 * computed per pixel column from kind, coefficient, shift and offset. The typed text is turned
 * into a postfix code list and evaluated per column into a blue curve. Ok reads the unit fields,
 * parses the text with analyse and repaints; paint then recomputes both curves into an off-screen
 * image, compares them column by column and shows "Exact" when they coincide. The static image, R,
 * O and I1 are created on the first paint, and mouseMoved checks O and I1 for null.
 */
import geo.PointLibre;
import geo.Repere;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class f2nd extends Panel implements MouseListener,MouseMotionListener,ActionListener
{
	static final long serialVersionUID = 220924L;
	static Image I;
	static Graphics g;
	static Repere R;
	static PointLibre O,I1;
	TextField tf,tux,tuy;
	Button ok,nvf;
	static StringTokenizer st;
	/**
	 * Holds the parsed formula in postfix order: a number is the pair 0, value; 1 is x, -1 pi, -2
	 * e; 2..13 are one-argument functions; 14, 15, 20, ±21 and ±22 take two operands.
	 */
	double[] liste;
	/**
	 * max is the capacity of both liste and pile.
	 */
	int nliste,max;
    /**
     * One row per pixel column, -1 where nothing is drawn; Yf is for the typed formula, Yf1 for
     * the reference function.
     */
    int[] Yf,Yf1;
	/**
	 * der is true right after an operator code has been appended, which allows priority
	 * reordering; resval is false when image left a function's domain.
	 */
	boolean erreur,der,dernbr,resval;
	double coefficient,shift,offset;
	/**
	 * X and Y keep the last mouse position for the readout in paint.
	 */
	int kind,X,Y;
	double[] pile;
	int npile;
	Random rnd;
	double ux=50,uy=50;
	int gw,gh; 
	
	private double hasard()
	{
		int v;
			
		// nextInt(9) gives 0..8, so v runs from -2 to 6 and the result from -1 to 3 in steps of
		// 0.5.
		v=rnd.nextInt(9)-2;
		return((double)v/2);
	}
	private void nf()
	{
		kind=Math.abs(rnd.nextInt())%5;
		// A zero coefficient would flatten every family, so it is drawn again.
		do
		{
			coefficient=hasard();
		}while(coefficient==0);
		shift=hasard();offset=hasard();
	}
	private void f1()
	{
		int i;
	    double x,y;
	    boolean pok=true;
		    
	    for (i=0;i<R.XMAX;i++)
	    {
	    	x=R.x(i);
	    	y=0;
	    	pok=true;
	    	switch(kind)
	    	{
	    		// In this family the constant term is shift; offset is not used.
	    		case 0://ax+b
	    			y=coefficient*x+shift;
	    			break;
	    		case 1://a/(x+b)+c
	    			// pok records whether the value is defined; undefined columns get -1.
	    			if ((pok=x!=-shift))
	    				y=coefficient/(x+shift)+offset;
	    			break;
	    		case 2://a*sqrt(x+b)+c
	    			if((pok=x>=-shift))
	    				y=coefficient*Math.sqrt(x+shift)+offset;
	    			break;
	    		case 3://a*(x+b)^2+c 
	    			x+=shift;
	    			y=coefficient*x*x+offset;
	    			break;
	    		case 4://a*(x+b)^3+c 
	    			x+=shift;
	    			y=coefficient*x*x*x+offset;
	    			break;
	    	}
            if (pok)
                Yf1[i]=R.Y(y);
            else
                Yf1[i]=-1;
	    }
	    	
	}
	
	private void analyse()
	{
		erreur=false;
	    // Delimiters come back as tokens, so operators and parentheses become items; spaces come
	    // back too and suivant drops them.
	    st=new StringTokenizer(tf.getText()," ()*+-/^,",true);
	    nliste=0;
        parse();
	}
	
    private void parse()
    {
        der=true;
        // A pass ends at the end of the text or on ")", both of which make parseItem return -1.
        for(int i=0;st.hasMoreTokens();i++)
            if(parseItem(i)==-1) break;
    }
      
	private String suivant()
	{
		String item="";
		
		// Space tokens trim to empty and are skipped; "" is returned only when tokens run out.
		while(st.hasMoreTokens()&&item.length()==0)
			item=st.nextToken().trim();
		return(item);
	}
	
	private int parseItem(int rang)
	{
		String item,nitem;
		int result=-1,nop1,anop1,npr,s,anop2,nop2,i;
		boolean dersauv;
	
		item=suivant();
		// Commas between max or min arguments are skipped.
		if(item.equals(",")) item=suivant();
		if(item.length()==0) return(result);
		try
		{
			addListe(Double.valueOf(item),true);	//nombre
			result=0;der=false;
		}
		catch(NumberFormatException nfe)
		{
			nitem=item.toUpperCase();
			if(nitem.equals("X"))									//"x"
			{
				addListe(1,false);result=0;der=false;
			}
			else if(nitem.equals("PI"))								//"pi"
			{
				addListe(-1,false);result=0;der=false;
			}
			else if(nitem.equals("E"))								//"e"
			{
				addListe(-2,false);result=0;der=false;
			}
			else if(nitem.equals("("))								//"("
			{
				// The group's items are appended here and its ")" ends the inner pass; that ")"
				// also clears der, so the next operator will not reorder the group's last code.
				parse();result=0;
			}
			else if(nitem.equals(")"))								//")"
				der=false;
			else
			{
				// The recursive call parses the right operand first and the code is appended after
				// it, giving postfix order. Lower absolute codes bind tighter (^ 20, * and / 21, +
				// and - 22); functions below 20 just follow their argument.
				nop1=nop(nitem);
				// A leading minus, also at the start of a group since rang restarts there, gets a
				// 0 pushed so that -x becomes 0 x -.
				if(nop1==-22&&rang==0) addListe(0,true);	//si premier symbole est "-"
				anop1=Math.abs(nop1);
				npr=(rang>0)? (int)liste[nliste-1]:0;
				anop2=Math.abs(npr);
				if(anop2<20||!der) anop2=0;
				s=0;nop2=0;
				// When the new operator binds tighter than the code just appended, that code is
				// removed and re-appended after the new one. Example a+b*c: liste holds a b +, "*"
				// (21 < 22) drops +, parses c, then adds * and + to give a b c * +.
				if(anop1>=20&&anop1<anop2)
				{
					nliste--;
					// The entry before it is an operator code only if it is not a number's value.
					for(i=0;i<nliste-1;i+=(liste[i]==0)? 2:1);
					if(nliste>=1&&i==nliste-1) nop2=(int)liste[nliste-1];
					s=Math.abs(nop2);
					if(s<20)s=0;
					// A second earlier code is moved too when its priority lies between the two:
					// a+b*c^d gives a b c d ^ * +, because ^ pulls out both * and +.
					if(anop1<s&&s<anop2)
						nliste--;
				}
				dersauv=der;
				result=parseItem(rang);
				addListe(nop1,false);der=dersauv;
				if(anop1>=20)
				{
					if(anop1<s&&s<anop2)
						addListe(nop2,false);
					if(anop1<anop2)
						addListe(npr,false);
				}
				der=true;
			}
		}
		return(result);
	}
	private int nop(String s)
	{
		int nop=0;
		if(s.equals("ABS")) nop=2;
		else if(s.equals("SQRT")) nop=3;
		else if(s.equals("LN")) nop=4;
		else if(s.equals("EXP")) nop=5;
		else if(s.equals("SIN")) nop=6;
		else if(s.equals("COS")) nop=7;
		else if(s.equals("TAN")) nop=8;
		else if(s.equals("ASIN")) nop=9;
		else if(s.equals("ACOS")) nop=10;
		else if(s.equals("ATAN")) nop=11;
		else if(s.equals("INT")) nop=12;
		else if(s.equals("RND")) nop=13;
		else if(s.equals("MAX")) nop=14;
		else if(s.equals("MIN")) nop=15;
		else if(s.equals("^")) nop=20;
		else if(s.equals("*")) nop=21;
		else if(s.equals("/")) nop=-21;
		else if(s.equals("+")) nop=22;
		else if(s.equals("-")) nop=-22;
		// An unknown word sets erreur, after which ccourbe leaves every column at -1 and paint
		// reports a syntax error.
		if(nop==0) erreur=true;
		return(nop);
	}
	private void addListe(double d,boolean nombre)
	{
		// Growth starts when fewer than two slots are free, since a number takes two entries. The
		// first call allocates 20 for both arrays; doubling copies liste but gives a fresh pile,
		// which image refills on each call.
		if(nliste>=max-1)
			if(liste==null)
			{
				max=20;
				liste=new double[max];
				pile=new double[max];
			}
			else
			{
				max*=2;
				double[] bis=new double[max];
				System.arraycopy(liste,0,bis,0,liste.length);
				liste=bis;
				pile=new double[max];
			}
		if (nombre) liste[nliste++]=0;
		liste[nliste++]=d;
	}
	
    private void ccourbe()
	{
	    double y;
	    int i;
	    
	    for (i=0;i<R.XMAX;i++)
	    {
	    	// Once erreur is set, every later column is also -1.
	    	if (!erreur)
	    	{
                y=image(R.x(i));
	    	
	    		if(resval)
                    Yf[i]=R.Y(y);
	    		else
                	Yf[i]=-1;
	    	}
            else
        		Yf[i]=-1;
	    }
	}
	/**
	 * Runs liste as a postfix program on the pile stack for one x. Stack underflow or more than
	 * one value left sets erreur, and a domain failure clears resval; both return NaN. Example x 1
	 * + 2 ^ at x=2: pushes 2 and 1, adds to 3, pushes 2, raises to 9.
	 */
	private double image(double x)
	{
		double u;
		int i,co;
		
		resval=true;
		if(liste==null||nliste==0)
		{
			resval=false;
			return(Double.NaN);
		}
		npile=0;i=0;
		while(i<nliste&&!erreur&&resval)
		{
			co=(int)liste[i++];
            if (co==0)
                pile[npile++]=liste[i++];
			else if (co==1)
				pile[npile++]=x;
			else if (co==-1)
				pile[npile++]=Math.PI;
			else if (co==-2)
				pile[npile++]=Math.E;
			else if(co>=2&&co<14)
			{
				if(npile==0)
				{
					erreur=true;continue;
				}
				u=pile[--npile];
				switch(co)
				{
					case 2:	//abs
						u=Math.abs(u);
						break;
					case 3:	//sqrt
						resval=u>=0;
						u=Math.sqrt(u);
						break;
					case 4:	//ln
						resval=u>=0;
						u=Math.log(u);
						break;
					case 5:	//exp
						u=Math.exp(u);
						break;
					case 6:	//sin
						u=Math.sin(u);
						break;
					case 7:	//cos
						u=Math.cos(u);
						break;
					case 8:	//tan
						u=Math.tan(u);
						break;
					case 9:	//asin
						resval=u>=-1&&u<=1;
						u=Math.asin(u);
						break;
					case 10:	//acos	
						resval=u>=-1&&u<=1;
						u=Math.acos(u);
						break;
					case 11:	//atan
						u=Math.atan(u);
						break;
					case 12:	//floor
						u=Math.floor(u);
						break;
					case 13:	//rand(a)=de 0 à a
						u=rnd.nextDouble()*u;
						break;
				}
				pile[npile++]=u;
			}
			else
			{
				// op1 is the lower stack entry, so a b - computes a-b, and the result overwrites
				// that entry.
				if(npile<2)
				{
					erreur=true;
					continue;
				}
				double op1,op2;
				op1=pile[npile-2];
				op2=pile[--npile];
				switch(co)
				{
					case 20: //^
						try
						{
							op1=Math.pow(op1,op2);
							resval=!Double.isNaN(op1);
						}
						catch(ArithmeticException ae)
						{
							resval=false;
						}
						break;
					case 21: //*
						op1*=op2;
						break;
					case -21: ///
						resval=op2!=0;
						op1/=op2;
						break;
					case 22: //+
						op1+=op2;
						break;
					case -22: //-
						op1-=op2;
						break;
					case 14: //max
						op1=Math.max(op1,op2);
						break;
					case 15: //min
						op1=Math.min(op1,op2);
						break;
				}
				pile[npile-1]=op1;
			}
		}
		if(!resval)
			return(Double.NaN);
		if(npile!=1)
		{
			erreur=true;
			return(Double.NaN);
		}
		else
			return(pile[0]);
	}
	public f2nd()
    {	
		// The starting reference function is (x+1)^2+1.
		kind=3;
		coefficient=1;
		shift=1;
		offset=1;
		
        add(tf=new TextField(30));
        add(new Label("ux"));
        add(tux=new TextField(Double.toString(ux),5));
        add(new Label("uy"));
        add(tuy=new TextField(Double.toString(uy),5));
        add(ok=new Button("Ok"));
        ok.addActionListener(this);
        add(nvf=new Button("Nouvelle fonction"));
        nvf.addActionListener(this);

        rnd=new Random();
        addMouseMotionListener(this);
        addMouseListener(this);
        
        setBackground(Color.white);
    }
	private double arrondi(double x,double n)
    {
        // Rounds down to a multiple of 1/n: arrondi(-1.234,100) is floor(-123.4)/100 = -1.24.
        return(Math.floor(x*n)/n);
    }
    @Override
	public void update(Graphics g)
    {
        paint(g);
    }
    @Override
    public void paint(Graphics gfs)
	{
		// The image and both curve arrays are rebuilt only when the panel size changes; R, O and
		// I1 are created once and then updated with MAJ.
		if(I==null||gw!=getSize().width||gh!=getSize().height)
		{
            gw=getSize().width;
            gh=getSize().height;
			I=createImage(gw,gh);
			g=I.getGraphics();
            g.setFont(new Font("Arial", Font.PLAIN,10));
			if(R==null)
			{
				R=new Repere(gw/2,gh/2,gw,gh,ux,uy);
				O=new PointLibre(0,0);
				I1=new PointLibre(1,1);
			}
			else
			{
				R.MAJ(gw/2,gh/2,gw,gh,ux,uy);
				O.MAJ(0,0);
				I1.MAJ(1,1);
			}
			Yf=new int[R.XMAX];
            Yf1=new int[R.XMAX];
            for(int i=0;i<R.XMAX;i++)
			{
				// Yf starts at -1, so no user curve appears before Ok; Yf1 needs no reset because
				// f1 fills every column.
				Yf[i]=-1;
			}	
		}
		g.setColor(getBackground());
        g.fillRect(0,0,R.XMAX,R.YMAX);

		// R.MAJ takes R.X and R.Y of O's current coordinates, after which O is reset to (0,0).
		R.MAJ(R.X(O.x),R.Y(O.y),gw,gh,R.unitex,R.unitey);
		O.MAJ(0,0);
		if(I1.deplace)
        {
            double x=I1.x,y=I1.y;
            // Only a drag that leaves I1 with both coordinates positive changes ux and uy; the new
            // values are also written to the fields.
            if(x>0&&y>0)
            {
                    ux=R.X(x)-R.X0;
                    uy=R.Y0-R.Y(y);
                    R.MAJ(R.X0,R.Y0,gw,gh,ux,uy);
                    tux.setText(Double.toString(ux));
                    tuy.setText(Double.toString(uy));
            }
        }
        I1.MAJ(1,1);
        // Both curves are recomputed on every repaint, including mouse moves, because R may have
        // just changed.
        ccourbe();
        f1();
        g.setColor(Color.BLACK);
        g.drawString("("+arrondi(R.x(X),100)+", "+arrondi(R.y(Y),100)+")",2,40);
		g.setColor(Color.RED);
		R.trace(g);
		O.trace("O",R,g);
		I1.trace("I",R,g);
        g.setColor(Color.GREEN);
        // Each column draws a single pixel at row Yf1[i].
        for(int i=0;i<R.XMAX;i++)
            g.drawLine(i,Yf1[i],i,Yf1[i]);
        g.setColor(Color.RED);
        boolean different=false;
        // The comparison skips columns where the reference curve is undefined or off the area;
        // "Exact" appears when every other column matches the user's curve pixel for pixel.
        for(int i=0;i<R.XMAX;i++)
            if(Yf1[i]>=0&&Yf1[i]<R.YMAX)
                if((different=Yf[i]!=Yf1[i]))
                    break;
        // different also stays false when every reference column is skipped.
        if(!different)
            g.drawString("Exact",2,getSize().height-10);
		if(erreur)
			g.drawString("Erreur de syntaxe",2,getSize().height-10);
		else
		{
			g.setColor(Color.BLUE);
			for(int i=0;i<R.XMAX;i++)
				g.drawLine(i,Yf[i],i,Yf[i]);
		}
		gfs.drawImage(I, 0, 0, this);
	}
	@Override
	public void mousePressed(MouseEvent e)
	{
		X=e.getX();Y=e.getY();
		// One point is grabbed per press: O is tested only when I1 is not under the pointer.
		if((I1.deplace=I1.zone(X,Y,R))||(O.deplace=O.zone(X,Y,R)))				{} 
	}
	@Override
	public void mouseDragged(MouseEvent e)
	{
		X=e.getX();Y=e.getY();
		I1.bouge(X,Y,R);O.bouge(X,Y,R);
		repaint();
	}
	@Override
	public void mouseReleased(MouseEvent e)
	{
		O.deplace=I1.deplace=false;
	}
	@Override
	public void mouseMoved(MouseEvent e)
	{
		X=e.getX();Y=e.getY();
		if((I1!=null&&I1.zone(X,Y,R))||(O!=null&&O.zone(X,Y,R)))
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		else
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{	
	}
	@Override
	public void mouseEntered(MouseEvent e)
	{
	}
	@Override
	public void mouseExited(MouseEvent e)
	{
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==ok)
		{
			double a1,a2;
			
			a1=a2=0;
			try
			{
				// Unparsable text leaves 0, and only positive values replace ux or uy, so bad
				// input keeps the old unit.
				a1=Double.parseDouble(tux.getText());
			}
			catch (NumberFormatException ex) {}
			try
			{
				a2=Double.parseDouble(tuy.getText());
			}
			catch (NumberFormatException ex) {}
			if(a1>0)
				ux=a1;
			if(a2>0)
				uy=a2;
			tux.setText(Double.toString(ux));
			tuy.setText(Double.toString(uy));
			
			// R.X0 and R.Y0 are passed back unchanged; the formula is parsed only here, so edits
			// take effect on Ok.
			R.MAJ(R.X0,R.Y0,getSize().width,getSize().height,ux,uy);
			analyse();
			repaint();
		}
		else if(e.getSource()==nvf)
		{
			// Only the reference function changes; the typed formula stays as parsed.
			nf();
			repaint();
		}
	}
	public static void main(String[] args)
	{
		int l=600,h=450;
		JFrame f=new JFrame("f2nd");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.add(new f2nd());
		f.setSize(l, h);
		f.setVisible(true);
	}
}
