/*
 * Runs one batch of simulations on a preset process and returns four summary distributions of its
 * results. They are Pij with weights (0,0), Pij with (1,1), Mutations of size 1 and Pij with
 * (1,0), in that order, and Ch5 reads them by index.
 */
package space.example;

import fenlenor.analysis.Mutations;
import fenlenor.analysis.Pij;
import fenlenor.analysis.SummaryStatisticDistribution;
import fenlenor.parameter.Size;
import fenlenor.parameter.Weights;
import fenlenor.process.FenlenorProcess;

import space.SpaceRunnable;

public class Ch5table implements SpaceRunnable {
	 public double x;
	 public SummaryStatisticDistribution[] sd=new SummaryStatisticDistribution[4];
	 public FenlenorProcess ca;
	 public Object spaceRun(){
		  Pij pij00=new Pij();
	      pij00.setParameter(new Weights(0,0));
	      sd[0]=new SummaryStatisticDistribution(pij00);
	      Pij pij11=new Pij();
	      pij11.setParameter(new Weights(1,1));
	      sd[1]=new SummaryStatisticDistribution(pij11);
	      Mutations mut=new Mutations();
		  mut.setParameter(new Size(1));
		  sd[2]=new SummaryStatisticDistribution(mut);
	      Pij pij10=new Pij();
          pij10.setParameter(new Weights(1,0));
          sd[3]=new SummaryStatisticDistribution(pij10);
	      // ca must be set before spaceRun; each distribution listens to it during the 10000
	      // simulations.
	      for(int j=0;j<sd.length;j++){
            sd[j].setNotificationInterval(100*1000);
            ca.addResultListener(sd[j]);
          }
          for(int i=0;i<10000;i++){
             ca.simulate();
	      }
   	      System.out.println("simulation is done");
   	      // Removing the listeners keeps a later call, which builds fresh distributions, from also
   	      // feeding these returned ones.
   	      for(int j=0;j<sd.length;j++){
                  ca.removeResultListener(sd[j]);
	      }
          return sd;
	 }
	 public String toString(){
		return ""+x;
	 }
}
