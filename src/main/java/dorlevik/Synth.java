/*
 * Preview panel with three buttons: Copy paints the colours selected in Unicorn onto this panel,
 * Get Source asks Synthimg to map those pixels through the lens model, and Reset clears this panel
 * together with Unicorn and Synthimg.
 */
package dorlevik;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

import qgd.util.Figure;

public class Synth extends Figure implements ActionListener{

	JButton copyButton, resetButton, reconstButton;
	Graphics g;
	Unicorn unicorn;
	Monster home;
	Synthimg synthimg;

	public Synth(Monster home, Unicorn unicorn, Synthimg synthimg){
		super(300, 300);

		this.home = home;
		this.unicorn = unicorn;
		this.synthimg = synthimg;

		copyButton = new JButton("Copy");
		copyButton.addActionListener(this);
		hook.add(copyButton);

		reconstButton = new JButton("Get Source");
		reconstButton.addActionListener(this);
		hook.add(reconstButton);

		resetButton = new JButton("Reset");
		resetButton.addActionListener(this);
		hook.add(resetButton);


		image = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_RGB);
		g = image.getGraphics();


		drawAxes(1);

	}

	public void setPic(){

		// Takes Unicorn's live array, not a copy; unselected pixels hold 0 and paint as black.
		rgbPix =  unicorn.getrgbMatrix();

		// i runs along x, j along y
	 	for(int i=0; i<wd; i++){
			for(int j=0; j<ht; j++){
				image.setRGB(i,j,rgbPix[i][j][0]);
			}
		}

		repaint();

	}

	public void actionPerformed(ActionEvent e){
		// Action commands are the button labels.
		String r = e.getActionCommand();
		if(r.equals("Copy")){
			setPic();
		}
		if(r.equals("Reset")){
			reset();
		}
		// map the selected pixels onto the source plane
		if(r.equals("Get Source")){
			getSource();
		}


	}


	public void reset(){

		g.clearRect(0, 0, wd, ht);
		unicorn.reset();
		synthimg.reset();
		repaint();

	}

	private void getSource(){
		
		 synthimg.setPixPic();
		
	}


	


/**
 * Field initialisers run after super(300, 300), so this array is sized with the wd and ht in place
 * by then.
 */
int[][][] rgbPix = new int[wd][ht][2];


}
