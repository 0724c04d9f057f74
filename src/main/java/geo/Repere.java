package geo;

import java.awt.Graphics;

/**
 * A coordinate frame: (X0,Y0) is the origin's pixel, XMAX x YMAX the drawing area,
 * unitex and unitey the pixels in one unit; y grows upward.
 */
public class Repere
{
	public int X0,Y0,XMAX,YMAX;
	public double unitex,unitey;

	public Repere(int X0,int Y0,int XMAX,int YMAX,double unitex,double unitey)
	{
		MAJ(X0,Y0,XMAX,YMAX,unitex,unitey);
	}
	public void MAJ(int X0,int Y0,int XMAX,int YMAX,double unitex,double unitey)
	{
		this.X0=X0;this.Y0=Y0;this.XMAX=XMAX;this.YMAX=YMAX;
		this.unitex=unitex;this.unitey=unitey;
	}
	/**
	 * Inverse of X: with X0=300 and unitex=50, pixel 350 gives x=1.
	 */
	public double x(int X)
	{
		return((X-X0)/unitex);
	}
	/**
	 * Y0-Y rather than Y-Y0, since pixel rows grow downward while y grows upward.
	 */
	public double y(int Y)
	{
		return((Y0-Y)/unitey);
	}
	// Rounded in double and cast straight to int, so a huge value stays far off the area.
	public int X(double x)
	{
		return((int)Math.floor(X0+x*unitex+0.5));
	}
	public int Y(double y)
	{
		return((int)Math.floor(Y0-y*unitey+0.5));
	}
	public void trace(Graphics g)
	{
		g.drawLine(0,Y0,XMAX,Y0);
		g.drawLine(X0,0,X0,YMAX);
	}
}
