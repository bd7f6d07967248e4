/*
 * Runs a Swing animation of two 100 by 100 integer grids of "neurons". Every step, each cell
 * becomes the average of 100 cells of its own grid, picked through random index tables. A
 * background thread started by the constructor calls changeData and then repaint in an endless
 * loop. changeData and paint both lock on the Cortex1 array, so paint never reads grid1 while a
 * step is writing it. Each step, the per-cell gap between the two grids is added into Data1,
 * smoothed, upscaled into grid1 and drawn in green, and the same gap sets how many connection
 * indices of each cell are re-drawn.
 */
package javaapplication1;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class JavaApplication1 extends JComponent implements Runnable {
	
	//size of worldsize    WORLDSIZE X WORLDSIZE
	int ws = 100;
	int synapses = 100;  //how many connections each neuron makes to another neuron. (More = smooth, but slower)
	int input_num = 500;  //how many input points per cycle
	
	//virtual lands    2 Dimensional array      2 * ws because it's double the resolution on display
	int grid1[][] = new int [ws*2][ws*2];
        int grid2[][] = new int [ws*2][ws*2];
        
        //This is the node calculated from cortex1 minus cortex2.
        //The more difference, the more of its connections get re-randomized
        int difference_node[][] = new int [ws][ws];
        
	//data storage on each land
	int Data1[][] = new int[ws][ws];
	/**
	 * Holds the blurred copy of Data1 that is upscaled into grid1; its border cells are never
	 * written here.
	 */
	int Data2[][] = new int[ws][ws];
	
	//buffer between calculations
	int buffer1[][] = new int [ws][ws];
	/**
	 * Receives the new Cortex2 values during a step, as buffer1 does for Cortex1.
	 */
	int buffer2[][] = new int [ws][ws];

        //neuron values
	int Cortex1[][] = new int[ws][ws];
        /**
         * At the end of each step every value is clamped into 0..254.
         */
        int Cortex2[][] = new int[ws][ws];
        
        //give neurtons a random set of connections.
        int memory1[][] = new int[ws*ws][synapses];
        /**
         * Paired with memory1: for neuron x*ws+y and slot z, memory1 gives the row and memory2 the
         * column of the Cortex1 cell it reads, while memory3 and memory4 do the same for Cortex2.
         */
        int memory2[][] = new int[ws*ws][synapses];
        int memory3[][] = new int[ws*ws][synapses];
        int memory4[][] = new int[ws*ws][synapses];
        
        //input
        int input_values1[] = new int[input_num];
        /**
         * Together with input_values1, a fixed list of Cortex1 coordinates overwritten with noise
         * each step; pairs may repeat.
         */
        int input_values2[] = new int[input_num];

	/**
	 * initialData has to finish before the thread starts, since run reads every array at once.
	 */
	public JavaApplication1() {
		initialData();
		new Thread(this).start();
	}

	/**
	 * The loop never ends; an interrupt is only printed and the next step runs.
	 */
	public void run() {
		while (true) {
			try {
				changeData();
				repaint();
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Values are drawn from 0..254 and indices from 0..ws-1, so every stored index names a valid
	 * cell.
	 */
	private void initialData() {
		Random r = new Random();
		synchronized(Cortex1){
			//initial
			for(int x=0;x<ws;x++){
				for(int y=0;y<ws;y++){
                                        Cortex1[x][y] = r.nextInt(255);
                                        Cortex2[x][y] = r.nextInt(255);
                                        for(int z=0;z<synapses;z++){
                                        memory1[x*ws+y][z] = r.nextInt(ws);  //x position of Nth input
                                        memory2[x*ws+y][z] = r.nextInt(ws);  //y position of Nth input
                                        memory3[x*ws+y][z] = r.nextInt(ws);  //x position of Nth input
                                        memory4[x*ws+y][z] = r.nextInt(ws);  //y position of Nth input
                                        }
                                }
			}
                        for(int x=0;x<input_num;x++)
                        {
                            input_values1[x] = r.nextInt(ws);
                            input_values2[x] = r.nextInt(ws);
                        }
		}
	}

	private void changeData() {
		synchronized(Cortex1){
			Random r = new Random();
                        
                        /////////////////////////////////////////////////////////////////////////////////////
                        ///   Pink noise Filter routine  /////////////
                        /////////////////////////////////////////////////////////////////////////////////////
                        
                        //get the difference array
                        
                        for(int x=0;x<ws;x++){
                            for(int y=0;y<ws;y++){
                                    // Example: Cortex1 200 and Cortex2 50 give 150, and Data1
                                    // grows by 150.
                                    difference_node[x][y] = Math.abs(Cortex1[x][y]-Cortex2[x][y]);
                                    Data1[x][y] += difference_node[x][y];
                                }
                            }
                        ///////////////////
                        ///blur the data one time
                        ///////////////////
                        for (int x = 0; x < ws; x++)
				for (int y = 0; y < ws; y++)
				{
					buffer1[x][y] = 0;
				}
					for(int x=1; x<ws-1; x++)
						for(int y=1; y<ws-1; y++)
						{
							// The sum of nine cells is divided by 7, so a flat patch rises: nine
							// cells of 100 give 900/7 = 128.
							buffer1[x][y]=Math.abs((Data1[x][y] + //data 1
                                                                                   Data1[x][y-1]+ //upper
								Data1[x][y+1] + //lower
								Data1[x+1][y] + //right
								Data1[x-1][y] + //left
								Data1[x+1][y-1] + //upper right 45
								Data1[x+1][y+1] +//lower right 45
								Data1[x-1][y-1] + //upper left 45
								Data1[x-1][y+1]  //lower left 45
								)/7);
                                                         Data2[x][y] = buffer1[x][y];
                                                   // Anything outside 2..255 becomes 192, for example
                                                   // 300 or 0.
                                                   if(Data2[x][y] > 255 || Data2[x][y] < 2)Data2[x][y] = 192;
                                                   buffer1[x][y]=0;
						}

                        
                        
                        //blow up the resolution into 2x
			for(int x=1; x<ws-1; x++)
				for(int y=1; y<ws-1; y++)
				{
					// Data cell (x,y) lands on the even position (2x,2y) of grid1.
					grid1[x*2][y*2] = Data2[x][y];
				}
			for(int x=1; x<ws-1; x++)
                            for(int y=1; y<ws-1; y++)
                                {
					// The odd cells between two samples get their mean: samples of 100 and 140
					// give 120.
					grid1[x*2+1][y*2] = (grid1[x*2][y*2] + grid1[x*2+2][y*2])/2;
					grid1[x*2][y*2+1] = (grid1[x*2][y*2] + grid1[x*2][y*2+2])/2;
				}
                        for(int x=1; x<ws-1; x++)
				for(int y=1; y<ws-1; y++)
				{
					// The odd-odd cell averages its four edge neighbours, using the right and
					// lower ones written in the previous loop.
					grid1[x*2+1][y*2+1] = (grid1[x*2+1][y*2] + grid1[x*2][y*2+1] + grid1[x*2-1][y*2] + grid1[x*2][y*2-1])/4;
				}
			
			for (int x = 0; x < ws; x++)
				for (int y = 0; y < ws; y++)
				{
					buffer1[x][y] = 0;
				}

			//blur the enlarged grid
			for (int x = 1; x < ws-1; x++)
				for (int y = 1; y < ws-1; y++)
				{
					// Works in place over indices 1..ws-2 only, so cells above and to the left are
					// already blurred when read; the same range is the one paint draws.
					buffer1[x][y] = Math.abs((grid1[x][y] +
								grid1[x][y-1]+
								grid1[x][y+1] + //lower
								grid1[x+1][y] + //right
								grid1[x-1][y] + //left
								grid1[x+1][y-1] + //upper right 45
								grid1[x+1][y+1] +//lower right 45
								grid1[x-1][y-1] + //upper left 45
								grid1[x-1][y+1]  //lower left 45
								)/9);
                                                        grid1[x][y] =  buffer1[x][y];
                                                   // Keeps grid1 within 2..255 so paint can build a
                                                   // valid Color, for example 260 becomes 128.
                                                   if(grid1[x][y] > 255 || grid1[x][y] < 2)grid1[x][y] = 128;
                                                   buffer1[x][y]=0;
						}
                        
                        
                        /////////////////////////////////////////
                        //reinforcement (blend the input points
                        ////////////////////////////////////////
                        for(int x=0;x<input_num;x++)
                            Cortex1[input_values1[x]][input_values2[x]] = r.nextInt(255);
                        
			//paint data to Cortex from connections and random points
                        for(int x=0;x<ws;x++)
                            for(int y=0;y<ws;y++)
                            {
                                // Both buffers must start at zero because the averages below are
                                // added with +=.
                                buffer1[x][y]=0;
                                buffer2[x][y]=0;
                            }
                        
                        int p1 = 0;
                        int p2 = 0;
			for(int x=0;x<ws;x++)
                            for(int y=0;y<ws;y++)
                            { //load connected values and average them
                                p1 = 0;
                                p2 = 0;
                                // The sum is at most 100 times 254, which fits an int; integer
                                // division truncates, for example 12,345 gives 123.
                                for(int z=0;z<synapses;z++)
                                {
                                    p1+=Cortex1[memory1[x*ws+y][z]][memory2[x*ws+y][z]];
                                    p2+=Cortex2[memory3[x*ws+y][z]][memory4[x*ws+y][z]];
                                }
                                buffer1[x][y] += p1/synapses;
                                buffer2[x][y] += p2/synapses;
                            }
                        // The copy waits until every average is done, so each cell reads only the
                        // previous step's values.
                        for(int x=0;x<ws;x++)
                            for(int y=0;y<ws;y++)
                            {
                                Cortex1[x][y] = buffer1[x][y];
                                Cortex2[x][y] = buffer2[x][y];
                            }
                        
                        for(int x=0;x<ws;x++) //re-randomize based on difference
                            for(int y=0;y<ws;y++)
                            {
                                // Uses the gap computed at the start of this step: a gap of 150
                                // runs 75 times, each time overwriting one random slot in each of
                                // the four tables, and slots may be hit more than once.
                                for(int z=0;z<Math.abs(difference_node[x][y]/2);z++)
                                {
                                    memory1[x*ws+y][r.nextInt(synapses)] = r.nextInt(ws);
                                    memory2[x*ws+y][r.nextInt(synapses)] = r.nextInt(ws);
                                    memory3[x*ws+y][r.nextInt(synapses)] = r.nextInt(ws);
                                    memory4[x*ws+y][r.nextInt(synapses)] = r.nextInt(ws);
                                }
                            }
                        // The sum is at most 10,000 times 254, within int range; the printed
                        // figure is the truncated mean of difference_node.
                        int pnum = 0;
                        for(int x=0;x<ws;x++)  //sum up the differences
                            for(int y=0;y<ws;y++)
                            {
                                pnum += difference_node[x][y];  
                            }
                        System.out.println("Average number of randomized connections "+(pnum/(ws*ws)));
                        
			// One random value from 0..254 is shared by every out-of-range cell in this step, so k
			// may itself be 0.
			int k = r.nextInt(255);
                        // Data1 drops back to 1 once it reaches 255 or falls to 0 or below, so the
                        // sums added earlier in the step start over.
                        for(int x=0;x<ws;x++)
                            for(int y=0;y<ws;y++)
                                if(Data1[x][y]>=255 || Data1[x][y]<=0)Data1[x][y]=1;
                        
                        for(int x=0;x<ws;x++)
                            for(int y=0;y<ws;y++)
                                if(Cortex1[x][y]>=255 || Cortex1[x][y]<=0)
                                    Cortex1[x][y]=k; //out-of-range values get a random value
                        for(int x=0;x<ws;x++) 
                            for(int y=0;y<ws;y++)
                                if(Cortex2[x][y]>=255 || Cortex2[x][y]<=0)
                                    Cortex2[x][y]=k;
                        

		}
	}

	/**
	 * 100 cells at 5 pixels fill 500 pixels, the size main gives the window content.
	 */
	public void paint(Graphics g) {
		synchronized(Cortex1) {
			int resolution = 5; //size of each pixel on screen
			g.fillRect(0, 0, ws*resolution, ws*resolution); //size of display
                        //display grid
			for (int x = 1; x < ws-1; x++) //leave one pixel at the border of each edge
				for (int y = 1; y < ws-1; y++) {
					// new Color throws IllegalArgumentException for a component outside 0..255,
					// and then the cell is logged and skipped.
					try{
                                               g.setColor(new Color(0, grid1[x][y], 0));
                                       	       g.fillRect(x*resolution+0, y*resolution+0, resolution, resolution);
                                        }catch (IllegalArgumentException ex)
                                        {
                                            System.out.println("Error value: "+grid1[x][y]+", [x,y] = ["+x+","+y+"]");
                                        }
				}
		}
	}

	/**
	 * setSize counts the frame decorations, so the extra pixels leave about 500 by 500 for the
	 * component.
	 */
	public static void main(String args[]) {
		  int windowSize = 500;
		final JFrame f = new JFrame("Cortex Ripples");
		f.add(new JavaApplication1());
		f.setSize(windowSize+16, windowSize+39);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}

}
