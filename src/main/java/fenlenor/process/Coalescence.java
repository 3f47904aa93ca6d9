package fenlenor.process;

import java.util.Arrays;
import java.util.Random;

/**
 * Random selection helpers for the fenlenor process.
**/

public class Coalescence
{
  static Random rn=new Random();

  /**
   * Shared scratch buffer: every call overwrites the array returned by the previous call, and
   * calls from several threads would clash.
   */
  static int[] number=new int[6];

  /**
       * picks numb distinct integers from [0,n-1] using the shared generator.
       *
       * @param numb number of items to pick
       * @param n number of items to choose from
       * @return a sorted array whose first numb entries are the picks
       */
  public static int[] pick(int numb, int n)
  {
    return pick(numb,n,rn);
  }

  /**
    * pick "numb >0" items from n-items, with uniform random prob..
    * @param numb number to be sampled from the n object
    * @param n sample size
    * @return an array whose first numb entries are sorted, no duplicated items.
    */
  public static int[] pick(int numb, int n, Random rn)
  {
    if(numb>number.length) number=new int[numb];

    // declare loop variables

    int i,j,loc;
    int posi=-1;
    for (i=0;i<numb;i++)
    {
      // The i-th draw is a rank among the n-i values not yet picked, so n must be at least numb.
      number[i]=rn.nextInt(n-i);
      // The second pick skips over the first. Example: first 3, draw 3 gives 4.
      if(i==1 && number[1]>=number[0]) number[1]+=1;
      if( i>1 )
      {
        // map the drawn rank to the matching unused position
        posi=-1;
        // The rank is turned into the value by counting unused positions in ascending order.
        for(loc=0; loc<n; loc++)
        {
          for(j=0; j<i && number[j]!=loc; j++); 
          if(j==i) {
            posi++;
            if(posi==number[i]) {
              number[i]=loc;
              break;
            }
          }
        }
      }
    }
    // Only the first numb entries are sorted; later entries keep values from earlier calls.
    Arrays.sort(number,0,numb);
    return number;
  } 

  static int[] two=new int[2];
  public static int[] pick2(int n, Random rn)
  {
    int i;
    two[0]=rn.nextInt(n);
    two[1]=rn.nextInt(n-1);
    // Drawing from n-1 values and skipping the first pick keeps the two picks distinct and
    // uniform; n must be at least 2.
    two[1]+=(two[1]<two[0])?0:1; // the second skips the first
    // The shared two array is returned in ascending order and is overwritten by the next call.
    if(two[0]>two[1]) { i=two[0]; two[0]=two[1]; two[1]=i; } // now [0]<[1]
    return two;
  }
}
