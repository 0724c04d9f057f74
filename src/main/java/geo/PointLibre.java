package geo;

import java.awt.Graphics;

/**
 * A point the user can drag: deplace is true while it is grabbed.
 */
public class PointLibre
{
	public double x,y;
	public boolean deplace;

	public PointLibre(double x,double y)
	{
		MAJ(x,y);
	}
	public void MAJ(double x,double y)
	{
		this.x=x;this.y=y;
	}
	/**
	 * Grabbed when the pixel (X,Y) is at most 4 pixels from the point on both axes.
	 */
	public boolean zone(int X,int Y,Repere R)
	{
		return(Math.abs(X-R.X(x))<=4&&Math.abs(Y-R.Y(y))<=4);
	}
	public void bouge(int X,int Y,Repere R)
	{
		if(deplace) MAJ(R.x(X),R.y(Y));
	}
	public void trace(String nom,Repere R,Graphics g)
	{
		int X=R.X(x),Y=R.Y(y);
		g.drawLine(X-3,Y-3,X+3,Y+3);g.drawLine(X-3,Y+3,X+3,Y-3);
		g.drawString(nom,X+5,Y-5);
	}
}
