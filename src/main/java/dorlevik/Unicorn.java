/*
 * Picture panel where the user picks one of two bundled images and a tool. In Rectangle mode a
 * mouse press outlines a square and copies the colours under it into layer 0 of rgbPix; in Line
 * mode dragging draws a line from the press point. rgbPix is handed out by reference, so Synth and
 * Synthimg read and clear the same array.
 */
package dorlevik;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JApplet;
import javax.swing.JComboBox;

import qgd.util.Figure;

public class Unicorn extends Figure implements ActionListener, MouseListener, MouseMotionListener{


	JComboBox choice, shape;
	Monster home;
	Graphics g;
	Image img;


	public Unicorn(Monster home){

		super(300,300);

		this.home = home;

		choice = new JComboBox();
		shape = new JComboBox();
		choice.addActionListener(this);
		shape.addActionListener(this);

		hook.add(choice);
		hook.add(shape);

		addMouseListener(this);
		addMouseMotionListener(this);

		rgbMatrix();

		// adding items the drop down list
		choice.addItem("PG1115V.gif");
		choice.addItem("Q0047V.gif");

		shape.addItem("Line");
		shape.addItem("Rectangle");


	}


	public void actionPerformed(ActionEvent e){

		// Either combo box triggers this, so changing the tool also reloads the picture and wipes
		// any outlines drawn on it.
		showImage((String) choice.getSelectedItem());
		quadrLine = (String) shape.getSelectedItem();

		repaint();

	}

	BufferedImage imgrect = null;
	double x1,y1,x2,y2;
	int x1N, y1N;

	void showImage(String item){

		// A relative resource name, so it resolves inside this class's package directory.
		String file = "images/" + item;
		Image tmp = new JApplet().getToolkit().getImage(getClass().getResource(file));

		image = toBufferedImage(tmp, this.wd, this.ht);
		g = image.getGraphics();
		g.setColor(Color.blue);
		drawAxes(1.0);

	}

	public void mouseEntered(MouseEvent e){}

	public void mouseExited(MouseEvent e){}

	public void mouseClicked(MouseEvent e){}

	public void mouseReleased(MouseEvent e){}

	public void mouseMoved(MouseEvent e){}

	public void mousePressed(MouseEvent e){

		/*
		In Rectangle mode, a press outlines a square around the point,
		kept inside the picture, and copies its pixels into the colour matrix.
		*/

		drawAxes(1.0);
		x1 = x(e.getX());
		y1 = y(e.getY());

		// Unit coordinates back to pixels: with wd 300, x1 0.5 gives 225.
		x1N = (int)(((1+x1)*wd)/2);
		y1N = (int)(((1-y1)*ht)/2);

		if(quadrLine.equals("Rectangle")){

			// Clamping to 25..274 keeps the 50-pixel outline and the 48-pixel copy inside the 300
			// by 300 figure; a press at 10 moves to 25 and copies columns 1 to 48.
			x1N = Math.max(25, Math.min(274, x1N));
			y1N = Math.max(25, Math.min(274, y1N));
			g.drawRect(x1N-25, y1N-25, 50, 50);

			imgrect = this.image.getSubimage(x1N-24, y1N-24, 48, 48);

			BufferedImage square = toBufferedImage(imgrect, 48, 48);

			for(int i=0; i<48; i++){
				for(int j=0; j<48; j++){
					// Only pixels still 0 are filled, so where squares overlap the first copy
					// wins.
					if(rgbPix[x1N-24+i][y1N-24+j][0] == 0){
						rgbPix[x1N-24+i][y1N-24+j][0] = square.getRGB(i,j);
					}
				}
			}

			repaint();
		}

	}

	public void mouseDragged(MouseEvent e){

		erase();
		drawAxes(1.0);

		x2 = x(e.getX());
		y2 = y(e.getY());

		if (quadrLine.equals("Line")) {
			drawLine(x1, y1, x2, y2);
		}

		repaint();

		}

	public BufferedImage getImage(){
		return imgrect;
	}

	public int getXpos(){
		return x1N;
	}

	public int getYpos(){
		return y1N;
	}


	public ArrayList allImg(){
		return imgArr;
	}


	public ArrayList allCoord(){
		return coord;
		}

	private void rgbMatrix(){
		for(int i=0; i<wd; i++){
			for(int j=0; j<ht; j++){
				rgbPix[i][j][0] = 0;
			}
		}
	}

	// Resets the image drawn
	//also erases the indexing in the main Matrix

	public void reset(){

		// Clears the stored lists, reloads the chosen picture to remove drawings, then zeroes the
		// selection layer.
		imgArr.clear();
		coord.clear();

		showImage((String) choice.getSelectedItem());
		repaint();

		rgbMatrix();
	}

	/**
	 * Returns the live array; callers that write to it change this panel's selection.
	 */
	public int[][][] getrgbMatrix(){
		return rgbPix;
	}

	/**
	 * Current tool label, compared against Line and Rectangle.
	 */
	String quadrLine = "Line";
	int[][][] rgbPix = new int[wd][ht][2];


	ArrayList<BufferedImage> imgArr = new ArrayList<BufferedImage>();
	ArrayList<Integer> coord = new ArrayList<Integer>();


}
