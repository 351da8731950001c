// Small working replacement of qgd.util.Figure, from a library that can't be had.
package qgd.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

// a picture, with axes and lines in world coordinates (-r..r, y up) on a layer over it
public class Figure extends JComponent
{
	public int wd, ht;
	public BufferedImage image;
	public JPanel hook = new JPanel();
	BufferedImage layer;
	double r = 1;

	public Figure(int wd, int ht)
	{
		this.wd = wd;
		this.ht = ht;
		setPreferredSize(new Dimension(wd, ht));
		erase();
	}

	public JPanel getPanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(this, BorderLayout.CENTER);
		p.add(hook, BorderLayout.SOUTH);
		return p;
	}

	public void erase()
	{
		layer = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_ARGB);
		repaint();
	}

	public void drawAxes(double r)
	{
		this.r = r;
		drawLine(-r, 0, r, 0);
		drawLine(0, -r, 0, r);
	}

	public double x(int px) { return (2.*px/wd - 1)*r; }

	public double y(int py) { return (1 - 2.*py/ht)*r; }

	public void drawLine(double x1, double y1, double x2, double y2)
	{
		Graphics g = layer.getGraphics();
		g.setColor(Color.red);
		g.drawLine(px(x1), py(y1), px(x2), py(y2));
		g.dispose();
		repaint();
	}

	int px(double x) { return (int) Math.round((1 + x/r)*wd/2); }

	int py(double y) { return (int) Math.round((1 - y/r)*ht/2); }

	// waits for img to load; a w x h copy
	public BufferedImage toBufferedImage(Image img, int w, int h)
	{
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = b.getGraphics();
		g.drawImage(new ImageIcon(img).getImage(), 0, 0, w, h, null);
		g.dispose();
		return b;
	}

	protected void paintComponent(Graphics g)
	{
		g.drawImage(image, 0, 0, null);
		g.drawImage(layer, 0, 0, null);
	}
}
