/*
 * Swing front end for the lens modeller: it builds the run, pause and resume buttons, an input
 * area above a console, the plot deck fed by Lenses, and the picture panels used to select pixels
 * and map them to the source plane. Starting parses the input through Lenses.setup before calling
 * Dual.startRun, and run here calls find_model. Resume skips parsing, so sampling continues with
 * the existing Lenses state.
 */
package dorlevik;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import qgd.util.Console;
import qgd.util.Dialogs;
import qgd.util.Dual;
import qgd.util.ErrorMsg;
import qgd.util.FigDeck;

public class Monster extends Dual
	{
		// thread count
		int threads = 8;

		//  layout items

		static boolean quiet = false;
		Illus inp;
		Console err;
		/**
		 * Set through setGUI's third flag; while true, starting a new run first asks for
		 * confirmation.
		 */
		boolean completed;


		// main function

		public static void main(String a[])
			{
				Monster m = new Monster();
				m.main();
			}

		JButton bresume;
		Unicorn unicorn;
		Synth synth;
		Synthimg synthimg;


		public void main()
			{
				// Must exist before the deck is built, since the figures added below belong to it.
				lenses = new Lenses(threads);

				// add buttons on top

				bresume = new JButton("resume");
				bresume.addActionListener(this);

				JPanel p = new JPanel();
				p.add(runButton);
				p.add(pauseButton);
				p.add(bresume);
				mainPane.add("North",p);

				// panels for parameters and console output on left

				inp = new Illus(12,30);
				err = new Console(16,30);
				err.setEditable(false);

				JPanel p1 = new JPanel();
				p1.setLayout(new BorderLayout());
				p1.add("North",inp);
				p1.add("South",err.getPanel());

				mainPane.add("West",p1);


				FigDeck deck = new FigDeck();
				deck.addFigure("pixellation",lenses.plotPix);
				deck.addFigure("mass",lenses.plotMass);
				deck.addFigure("potential",lenses.plotPoten);
				deck.addFigure("arrival time",lenses.plotArriv);

				// Synthimg needs the Unicorn and Synth needs both, so they are built in this
				// order.
				unicorn = new Unicorn(this);
				synthimg = new Synthimg(this, unicorn);
				synth = new Synth(this,unicorn, synthimg);

				deck.add("North",synthimg.getPanel());
				mainPane.add("East",deck);


				JPanel p2 = new JPanel();
				p2.setLayout(new BorderLayout());

				p2.add("North",unicorn.getPanel());
				p2.add("South",synth.getPanel());

				mainPane.add("Center",p2);

				unicorn.repaint();

				// final output

				setWaiting();
				show("Lens model applet version 0.1","Show window");

			}


		protected void printMessage(String s)
			{
				if (quiet) return;
				// Appends are serialised on the console; an empty message clears it, and the caret
				// moves to the end so the latest line stays in view.
				synchronized(err)
					{
						if (s.length()==0) err.setText(new String());
						else
							{
								err.append(s+"\n");
								err.setCaretPosition(err.getDocument()
									 .getLength());
							}
					}
			}


	// event manager

		public void actionPerformed(ActionEvent e)
			{
				super.actionPerformed(e);
				unicorn.repaint();

				if (e.getActionCommand().equals("resume")) resumeRun();

			}

		protected void quit()
			{
				int resp = Dialogs.getUserChoice
					(this,"Are you sure?","Really quit?",
					 new Object[] {"quit", "cancel"});
				System.out.println("resp = "+resp);

				// Only choice 0, the quit button, ends the program.
				if (resp==0) System.exit(0);

			}


	// FSM declarations

		Lenses lenses = null;


	// starting a new run

		protected void startRun()
			{
				if (completed && Dialogs.getUserChoice
					(this,"Are you sure?","Really new run?",
					 new Object[] {"new run", "no"})!=0) return;


				err.setText(new String());

				try
					{
						// If setup throws, the input is not saved and no run starts; the error
						// goes to the console and the controls return to waiting.
						lenses.setup(inp.getText());
						inp.save();
						setGUI(false,false,false);
						super.startRun();
					}

				catch (ErrorMsg e) { message(e.getMessage()); setWaiting(); }

			}


	// stop

		protected void stopRun()
			{
				super.stopRun();
				setGUI(true,true,true);		//resume active
			}


	// resume text

		void resumeRun()
			{
				// Resuming restores the saved input and skips setup, so the sampler and model
				// count in lenses carry on from where they stopped.
				inp.restore();
				setGUI(false,false,false);
				super.startRun();
			}

	// update when waiting finished or stopped

		protected void setWaiting()
			{
				super.run();
				setGUI(false, true, false);
			}


	// update when process completed and stopped

		protected void setCompleted()
			{
				super.run();
				setGUI(false, true, true);
			}


	// compute lensing

		public void run()
			{
				try
					{
						lenses.find_model();
						// Normal completion marks the run finished; an interruption or error
						// returns to waiting instead.
						setCompleted();
					}

				catch (InterruptedException e)
					{ message(e.getMessage()); setWaiting(); }

				catch (ErrorMsg e)
					{ message(e.getMessage()); setWaiting(); }

				super.run();
			}


	// enable/disable interface at suspension, completion

		void setGUI(boolean resume, boolean params, boolean resets)
			{
				// resume enables the resume button, params enables the input area, and resets
				// marks a finished run.
				bresume.setEnabled(resume);
				inp.setEnabled(params);
				completed = resets;
			}


		
		/**
		 * Lets Synthimg map image-plane points through the current model.
		 */
		public double[] sourceCoord(double[] nodePt, double z){
			return lenses.sourceCoord(nodePt, z);
			
		}


	}
