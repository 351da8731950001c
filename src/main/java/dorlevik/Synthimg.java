/*
 * Maps each pixel selected in Unicorn through the lens model to a source-plane position, paints
 * its colour there, and counts how many pixels land on each target pixel.
 */
package dorlevik;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import qgd.util.Figure;

public class Synthimg extends Figure{


	Graphics g;
	Unicorn unicorn;
	Monster home;
	Synth synth;

	public Synthimg(Monster home, Unicorn unicorn){
		super(300, 300);

		this.home = home;
		this.unicorn = unicorn;


		image = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_RGB);
		g = image.getGraphics();


		drawAxes(1);
		resetMatrix();

	}


	public void setPixPic(){

		rgbPix =  unicorn.getrgbMatrix();

	 	double[] nodePt = new double[3];

		for(int i=0; i<wd; i++){
			for(int j=0; j<ht; j++){
				if(rgbPix[i][j][0]!= 0){
					// Pixel index to unit coordinates with y upward: i 0 gives -1, j 0 gives +1.
					nodePt[1] = (2.0*i/wd)-1;
					nodePt[2] = 1.0-(2.0*j/ht);

					int sx, sy;
					try{
						nodePt = home.sourceCoord(nodePt, 1.0);
						// Source coordinates from -1.5 to 1.5 scale to 0 to 300, so x 0 gives 150;
						// y is flipped the same way.
						sx = (int)((1.5+nodePt[1])*(200)/2);
						sy = (int)((1.5-nodePt[2])*(200)/2);
					}
					catch(Exception ee){
						// fall back to the unmapped pixel position
						sx = i;
						sy = j;
					}
					// Positions outside the panel are dropped rather than clamped.
					if((sx >=0 && sx < wd) && (sy >=0 && sy < ht)){
						image.setRGB(sx, sy, rgbPix[i][j][0]);
						pixCount[sx][sy][0]++;
					}
					
				}
			}
		}


		repaint();

	}

	public void reset(){

		g.clearRect(0, 0, wd, ht);
		unicorn.reset();
		resetMatrix();
		repaint();

	}

	/**
	 * After setPixPic, rgbPix is Unicorn's own array, so this also clears Unicorn's selection.
	 */
	private void resetMatrix(){
		for(int i=0; i<wd; i++){
			for(int j=0; j<ht; j++){
				rgbPix[i][j][0] = 0;
				pixCount[i][j][0] = 0;
			}
		}
	}

	int[][][] pixCount = new int[wd][ht][1];
	int[][][] rgbPix = new int[wd][ht][2];


}
