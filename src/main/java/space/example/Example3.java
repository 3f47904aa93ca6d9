/*
 * A minimal task that sets x to 10 and prints it; main runs it locally ten times through a
 * JobRunner.
 */
package space.example;

import space.SpaceRunnable;

public class Example3 implements SpaceRunnable {
       public double x;
       public Object spaceRun(){
           x=10.d;
           System.out.println("x="+x);
           return this;
       }
       public String toString(){
         return ""+x;
       }
       public static void main(String args[]){
          JobRunner job=new JobRunner();
          job.setJob(new Example3());
          job.setReplicate(10);
          job.run();
       }
}
