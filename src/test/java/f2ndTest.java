/*
 * Starts the program through f2nd.main, finds its visible window and panel, and drives the panel
 * the way a user would: each action is sent as an ActionEvent or MouseEvent on the event thread
 * and waited for. After each action, peint repaints the panel and copies f2nd.I into im, so pixel
 * checks always read the picture left by the last action. The fields f, p and im are set again
 * before each test, while the frame f2nd.R is static and is read directly to compute expected
 * pixels. Expected values use 50 pixels per unit unless a test changes the units.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job of f2nd, on the window that f2nd.main opens, driven on the event thread as the user drives it.
 */
public class f2ndTest
{
	JFrame f;
	f2nd p;
	BufferedImage im;

	@Before
	public void ouvre() throws Exception
	{
		f2nd.main(new String[0]);
		// If several frames are visible, the last one in getFrames order is kept.
		for(Frame fr:Frame.getFrames())
			if(fr.isVisible()) f=(JFrame)fr;
		p=(f2nd)f.getContentPane().getComponent(0);
		// This gives every test, depart included, a copy of the starting picture in im.
		peint();
	}
	@After
	public void ferme() throws Exception
	{
		f.dispose();
		// An empty task is queued behind the events that dispose posts, and invokeAndWait returns
		// only after they have all run, so the next test starts on a settled queue.
		ui(()->{});
	}
	static void ui(Runnable r) throws Exception
	{
		EventQueue.invokeAndWait(r);
	}
	// f2nd's image is copied on the event thread, before a repaint that f2nd asked for clears it.
	void peint() throws Exception
	{
		ui(()->
		{
			p.paint(p.getGraphics());
			// TYPE_INT_RGB has no alpha, so getRGB returns every pixel as opaque.
			im=new BufferedImage(p.gw,p.gh,BufferedImage.TYPE_INT_RGB);
			im.getGraphics().drawImage(f2nd.I,0,0,null);
		});
	}
	void clic(Button b) throws Exception
	{
		// The button is the source and its label the command, as for a real click; peint then
		// captures the redraw.
		ui(()->b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getLabel())));
		peint();
	}
	void ok(String formule) throws Exception
	{
		p.tf.setText(formule);
		clic(p.ok);
	}
	void souris(int id,int X,int Y) throws Exception
	{
		ui(()->p.dispatchEvent(new MouseEvent(p,id,0,0,X,Y,1,false,MouseEvent.BUTTON1)));
	}
	int couleur(int X,int Y)
	{
		// Drops the alpha byte, so opaque red 0xffff0000 compares as 0xff0000.
		return(im.getRGB(X,Y)&0xffffff);
	}
	// Whether a pixel of colour c lies in the rectangle (X0,Y0,w,h) of f2nd's image.
	boolean tache(int c,int X0,int Y0,int w,int h)
	{
		// Stops at the first matching pixel; a zero width or height gives false.
		for(int X=X0;X<X0+w;X++)
			for(int Y=Y0;Y<Y0+h;Y++)
				if(couleur(X,Y)==c) return(true);
		return(false);
	}
	boolean rouge(int X0,int Y0,int w,int h)
	{
		return(tache(0xff0000,X0,Y0,w,h));
	}
	// Red text at the bottom left: "Exact" or "Erreur de syntaxe".
	boolean message()
	{
		return(rouge(0,p.gh-20,30,20));
	}
	boolean bleu()
	{
		return(tache(0x0000ff,0,0,p.gw,p.gh));
	}

	@Test
	public void depart()
	{
		assertEquals("f2nd",f.getTitle());
		assertEquals(600,f.getWidth());
		assertEquals(450,f.getHeight());
		assertEquals("50.0",p.tux.getText());
		assertEquals("50.0",p.tuy.getText());
		assertEquals("Ok",p.ok.getLabel());
		assertEquals("Nouvelle fonction",p.nvf.getLabel());
		int X0=f2nd.R.X0,Y0=f2nd.R.Y0;
		assertEquals(p.gw/2,X0);
		assertEquals(p.gh/2,Y0);
		// The horizontal and vertical axes pass through the origin, and the origin's cross lines
		// reach three pixels from its centre.
		assertEquals(0xff0000,couleur(10,Y0));
		assertEquals(0xff0000,couleur(X0,p.gh-10));
		assertEquals(0xff0000,couleur(X0+2,Y0+2));
		assertTrue(rouge(X0+5,Y0-15,8,11));
		assertEquals(0xff0000,couleur(X0+50+2,Y0-50+2));
		assertTrue(rouge(X0+55,Y0-65,8,11));
		// The green reference curve is worth 2 at x = 0, and 2 × 50 gives Y0−100.
		assertEquals(Y0-100,p.Yf1[X0]);
		assertEquals(0x00ff00,couleur(X0,Y0-100));
		assertFalse(message());
	}
	@Test
	public void trace() throws Exception
	{
		ok("2*x/3");
		int X=f2nd.R.X0+50;
		// At x = 1, 2/3 × 50 = 33.33, and floor(Y0 − 33.33 + 0.5) gives Y0−33.
		assertEquals(f2nd.R.Y0-33,p.Yf[X]);
		assertEquals(0x0000ff,couleur(X,p.Yf[X]));
		assertFalse(message());
		ok("(x+1)^2+1");
		// (x+1)^2+1 matches the reference everywhere, so both arrays are equal.
		assertArrayEquals(p.Yf1,p.Yf);
		assertTrue(message());
	}
	@Test
	public void erreurs() throws Exception
	{
		for(String s:new String[]{"2+","foo","2 3"})
		{
			ok(s);
			assertTrue(s,p.erreur);
			assertTrue(s,message());
			assertFalse(s,bleu());
		}
		ok("");
		assertFalse(p.erreur);
		assertFalse(message());
		assertFalse(bleu());
	}
	// Each formula and its value at x = 2, x = 0, x = -1 and x = -2; NaN where it has none.
	@Test
	public void regles() throws Exception
	{
		Object[][] cas={{"1+2*x^2",9.,1.,3.,9.},{"1-x-1",-2.,0.,1.,2.},{"-x^2",-4.,0.,-1.,-4.},{"2^x*3-1",11.,2.,.5,-.25},
			{"sqrt(x+1)",Math.sqrt(3),1.,0.,Double.NaN},{"1/(x+1)+1",4/3.,2.,Double.NaN,0.},{"max(x,1)",2.,1.,1.,1.},
			{"min(x,1)",1.,0.,-1.,-2.},{"abs(x)",2.,0.,1.,2.},{"ln(x)",Math.log(2),Double.NEGATIVE_INFINITY,Double.NaN,Double.NaN},
			{"asin(x/2)",Math.PI/2,0.,-Math.PI/6,-Math.PI/2},{"x^0.5",Math.sqrt(2),0.,Double.NaN,Double.NaN},{"int(x/4)+pi-e",Math.PI-Math.E,Math.PI-Math.E,Math.PI-Math.E-1,Math.PI-Math.E-1}};
		double[] xs={2,0,-1,-2};
		for(Object[] c:cas)
		{
			ok((String)c[0]);
			for(int k=0;k<4;k++)
			{
				double y=(Double)c[k+1];
				// Where a value is NaN, Yf holds −1. For ln(0), R.Y(−∞) casts +∞ to
				// Integer.MAX_VALUE.
				assertEquals(c[0]+" en "+xs[k],Double.isNaN(y)? -1:f2nd.R.Y(y),p.Yf[f2nd.R.X(xs[k])]);
			}
		}
		// A value too far for an int stays off the area instead of wrapping onto it.
		ok("x*85899346");
		// 85899346 × 50 = 4294967300 = 2^32 + 4; int wrapping would land near Y0−4, while the
		// double cast gives Integer.MIN_VALUE.
		assertTrue(p.Yf[f2nd.R.X(1)]<0);
	}
	@Test
	public void unites() throws Exception
	{
		p.tux.setText("25");p.tuy.setText("40");
		ok("x");
		assertEquals(25,f2nd.R.unitex,0);
		assertEquals(40,f2nd.R.unitey,0);
		int X0=f2nd.R.X0,Y0=f2nd.R.Y0;
		assertEquals(Y0-40,p.Yf[X0+25]);
		// The reference curve is 5 at x = 1, and 5 × 40 gives 200.
		assertEquals(Y0-200,p.Yf1[X0+25]);
		// Neither a negative unit nor text that is not a number is accepted: the old units stay
		// and are written back as "25.0" and "40.0".
		p.tux.setText("-3");p.tuy.setText("abc");
		clic(p.ok);
		assertEquals(25,f2nd.R.unitex,0);
		assertEquals(40,f2nd.R.unitey,0);
		assertEquals("25.0",p.tux.getText());
		assertEquals("40.0",p.tuy.getText());
	}
	@Test
	public void nouvelleFonction() throws Exception
	{
		boolean[] vu=new boolean[5];
		int X=f2nd.R.X0+100;
		for(int n=0;n<100;n++)
		{
			clic(p.nvf);
			// Column X0+100 is x = 2. Kind 0 is a×2+b there, while kinds 1–4 use x = 2 + shift
			// plus offset.
			double a=p.coefficient,b=p.shift,c=p.offset,x=2+b;
			double[] y={a*2+b,a/x+c,a*Math.sqrt(x)+c,a*x*x+c,a*x*x*x+c};
			assertTrue(a!=0);
			assertEquals(f2nd.R.Y(y[p.kind]),p.Yf1[X]);
			vu[p.kind]=true;
		}
		// Over the 100 clicks, each of kinds 0 to 4 must appear at least once.
		assertArrayEquals(new boolean[]{true,true,true,true,true},vu);
	}
	@Test
	public void deplaceO() throws Exception
	{
		ok("x");
		int X0=f2nd.R.X0,Y0=f2nd.R.Y0;
		// A press within four pixels of the origin grabs it, and the drag moves R by (30, −20).
		souris(MouseEvent.MOUSE_PRESSED,X0,Y0);
		souris(MouseEvent.MOUSE_DRAGGED,X0+30,Y0-20);
		peint();
		souris(MouseEvent.MOUSE_RELEASED,X0+30,Y0-20);
		assertEquals(X0+30,f2nd.R.X0);
		assertEquals(Y0-20,f2nd.R.Y0);
		assertEquals(Y0-20-250,p.Yf1[X0+30+50]);
		assertEquals(Y0-20-50,p.Yf[X0+30+50]);
		// After the release, a drag with no new press leaves the origin in place.
		souris(MouseEvent.MOUSE_DRAGGED,X0+100,Y0);
		peint();
		assertEquals(X0+30,f2nd.R.X0);
	}
	@Test
	public void deplaceI() throws Exception
	{
		int X0=f2nd.R.X0,Y0=f2nd.R.Y0;
		souris(MouseEvent.MOUSE_PRESSED,X0+50,Y0-50);
		souris(MouseEvent.MOUSE_DRAGGED,X0+57,Y0-60);
		peint();
		// A drag on the unit point sets the units to the pixel offsets 57 and 60 from the origin.
		assertEquals("57.0",p.tux.getText());
		assertEquals("60.0",p.tuy.getText());
		assertEquals(X0,f2nd.R.X0);
		assertEquals(Y0-300,p.Yf1[X0+57]);
		// When the unit point is dragged to a negative x, the units stay 57 and 60.
		souris(MouseEvent.MOUSE_DRAGGED,X0-20,Y0-60);
		peint();
		souris(MouseEvent.MOUSE_RELEASED,X0-20,Y0-60);
		assertEquals(57,f2nd.R.unitex,0);
		assertEquals(60,f2nd.R.unitey,0);
	}
	// The black pixels of the band where f2nd writes the coordinates.
	static String noir(BufferedImage im)
	{
		StringBuilder s=new StringBuilder();
		// Rows 28 to 43 and columns 0 to 119 become 1920 characters, with '#' for opaque black.
		for(int Y=28;Y<44;Y++)
			for(int X=0;X<120;X++)
				s.append(im.getRGB(X,Y)==0xff000000? '#':'.');
		return(s.toString());
	}
	@Test
	public void coordonnees() throws Exception
	{
		int X0=f2nd.R.X0,Y0=f2nd.R.Y0;
		souris(MouseEvent.MOUSE_MOVED,X0+50,Y0-50);
		assertEquals(Cursor.HAND_CURSOR,p.getCursor().getType());
		souris(MouseEvent.MOUSE_MOVED,X0+1,Y0+2);
		assertEquals(Cursor.HAND_CURSOR,p.getCursor().getType());
		// Fifty pixels per unit give 125/50 = 2.5 and −25/50 = −0.5. At 25 pixels from both
		// points, this position shows the default cursor.
		souris(MouseEvent.MOUSE_MOVED,X0+125,Y0+25);
		assertEquals(Cursor.DEFAULT_CURSOR,p.getCursor().getType());
		peint();
		BufferedImage r=new BufferedImage(p.gw,p.gh,BufferedImage.TYPE_INT_RGB);
		Graphics h=r.getGraphics();
		h.setColor(Color.WHITE);h.fillRect(0,0,p.gw,p.gh);
		h.setColor(Color.BLACK);h.setFont(new Font("Arial",Font.PLAIN,10));
		h.drawString("(2.5, -0.5)",2,40);
		assertEquals(noir(r),noir(im));
		// This check fails if both bands are blank, which the equality check alone would accept.
		assertTrue(noir(r).contains("#"));
	}
}
