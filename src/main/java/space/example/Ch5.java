/*
 * Collects statistics from repeated Ch5table runs and prints running means and variances. main
 * configures an exponential-change process, hands it to a Ch5table inside a JobRunner and listens
 * to that runner. Each arriving array of four distributions is merged into cd, and the merged
 * summaries are printed as ampersand-separated rows.
 */
package space.example;

import fenlenor.analysis.SummaryStatisticDistribution;
import fenlenor.parameter.Exponential;
import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.process.AbstractFenlenor;
import fenlenor.process.ExponentialChange;
import fenlenor.util.TextUtility;

public class Ch5 implements ResultListener {
	public SummaryStatisticDistribution[] cd=new SummaryStatisticDistribution[4];
	int k=0;
	SummaryStatisticDistribution[] t2;
	double[][] summ=new double[4][];
	public void resultArrived(ResultEvent evt) {
			   Object results = evt.getSource();
			   // Status strings and doubles from the runner are only printed; any other source is
			   // cast to an array of at least four distributions.
			   if(results instanceof String || results instanceof Double){
				   System.out.println(results);
				   return;
			   }
			   t2=(SummaryStatisticDistribution[])results;
			   System.out.println("arriving result #"+(k++));
			   for(int i=0;i<cd.length;i++){
					// The first array becomes the accumulator, and later arrays are added into
					// those same objects.
					if(k==1) cd[i]=t2[i];
					else cd[i].add(t2[i]);
					summ[i]=cd[i].getSummary();
			   }
			   System.out.println("k="+k+" Entry="+summ[0][2]);
			   StringBuffer str1=new StringBuffer();
			   StringBuffer str2=new StringBuffer();
			   str1.append("mean= ");
			   str2.append(" var= ");
			   for(int i=0;i<4;i++){
					str1.append(" &"+TextUtility.out(summ[i][0],7,2));
					str2.append(" &"+TextUtility.out(summ[i][1],7,2));
			   }
			   System.out.println(str1+"\n"+str2);
			}
	public static void main(String args[]) {
		Ch5 ch_ns=new Ch5();
		AbstractFenlenor ca=new ExponentialChange();
		ca.setParameter(new Exponential.ChangeTime(.01));
		ca.setParameter(new Exponential.NRatio(10.0));
		ca.setParameter(new SampleSize(100));
		ca.setParameter(new Theta(1.d));
		Ch5table gt=new Ch5table();
		gt.ca=ca;
		JobRunner job=new JobRunner(gt);
		job.addResultListener(ch_ns);

		// The replicate count defaults to 2; any second argument, whatever its value, sends the
		// tasks to the space.
		int n=2;
		boolean inspace=false;
		if(args.length>0){
		   n=Integer.parseInt(args[0]);
		}
		if(args.length>1){
		   inspace=true;
		}
		job.setReplicate(n);
		job.useSpace(inspace);
		job.run();
   	}
}
