/*
 * Analyses aligned DNA samples held as Sequence objects, each with a name, a sequence string and a
 * count of copies, and prints results to standard output. Sequences named "outgroup" are left out
 * of the sample. The one-argument printBinary and getFreqSeq merge them by consensus into a
 * reference, against which sites are scored to build site frequency spectra, 0/1 haplotype
 * matrices and change tables. getBinary fills the freq field that getFreqSeq reads, and pattern
 * fills map and dis for mutationPattern, so those calls must come first. Other methods trim
 * alignment columns, build pairwise difference matrices, read haplotype counts from files and pair
 * haplotypes into diploid individuals.
 */
package fenlenor.dna;

import fenlenor.util.Distribution;
import fenlenor.util.SequenceReader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class SequenceUtility implements Serializable {
   DecimalFormat df = new DecimalFormat("###.#");
   DecimalFormat df2 = new DecimalFormat("###.##");     
  Collection sample = null;
  public SequenceUtility() {
  }

  public SequenceUtility(List sample) {
    this.sample = sample;
  }

  public void setSample(List sample) {
    this.sample = sample;
  }

  /**
   * Builds an unfolded spectrum over allele copies. Each non-outgroup sequence gives two copies
   * per site through Nucleotide.unpack, and a copy counts as derived when it differs from the
   * first allele of the reference. The reference is the sequence named "outgroup" if there is one;
   * otherwise it is the first sequence, which is then also scored.
   */
  public int[] getFreq(Collection individuals) {
    Sequence out = find("outgroup", individuals);
    int[] freq;
    if (out == null) {
      // Without an outgroup all size sequences are scored, giving 2*size copies and derived counts
      // 1 to 2*size-1; 4 sequences give 7 slots.
      freq = new int[2 * individuals.size() - 1];
    }
    else {
      // The outgroup is in the collection but skipped, so size-1 sequences give 2*size-2 copies
      // and counts 1 to 2*size-3; 5 sequences including the outgroup give 7 slots.
      freq = new int[2 * individuals.size() - 3];
    }

    if (out == null) {
      out = (Sequence) individuals.iterator().next();
    }
    for (int i = 0; i < out.getLength(); i++) {
      char[] outs = Nucleotide.unpack(out.getNucleotideAt(i));
      char c = outs[0];
      Iterator l = individuals.iterator();
      int count = 0;
      int n = 0;
      while (l.hasNext()) {
        Sequence a = (Sequence) l.next();
        if (a.getName().equals("outgroup")) {
          continue;
        }
        char d = a.getNucleotideAt(i);
        // Sites coded 'n' or '-' add no copies, which can push n below the threshold tested after
        // the loop.
        if (d != 'n' && d != '-') {
          char[] in = Nucleotide.unpack(d);
          count += (in[0] == c ? 0 : 1);
          count += (in[1] == c ? 0 : 1);
          n += 2;
        }
      }
      // The site is kept only if at least individuals.size() copies were observed, and it must be
      // polymorphic with a count from 1 to freq.length, the last slot included. Monomorphic sites
      // (count 0) are never recorded.
      if (n >= individuals.size() && count <= freq.length && count != 0) {
        System.out.println("Location=" + (i + 1) +
                           " Mut. size=" + count);
        // Slot count-1 holds the sites with count derived copies.
        freq[count - 1]++;
      }
    }
    return freq;
  }

  /**
   * Builds a sequence named "consensus" that holds, at each site, the most common of a, g, c and
   * t, with case ignored. The first element sets the length, so the collection must not be empty
   * and each member must be at least that long.
   */
  public Sequence consensus(Collection sequence) {
    final String agct = "agct";

    Object[] it = sequence.toArray();

    StringBuffer string = new StringBuffer();

    char c;
    int[] count = new int[4]; //count of nucleotide a, g, c, t

    int leng = ( (Sequence) it[0]).getLength();
    int[] max = new int[2];
    int[] id = new int[2];

    for (int k = 0; k < leng; k++) { // for each site
      for (int i = 0; i < 4; i++) {
        count[i] = 0;
      }

      //
      // counting the frequency of nucleotide at the k'th site
      // for indiviudal 1, 2, ..., n.
      // if the i-th idividual has ambiguious nucleotide, -1 is
      // returned by indexOf.

      for (int i = 0; i < it.length; i++) {
        c = ( (Sequence) it[i]).getNucleotideAt(k);
        // Letters other than a, g, c, t give m = -1; they are reported and skipped.
        int m = agct.indexOf(Character.toLowerCase(c));
        if (m < 0) {
          System.out.println("Sequence " + i +
                             " has ambiguious nucleotide " + c + " at " + (k + 1) +
                             "th site");
          continue;
        }
        count[m]++;
      }

      //
      // find the two highest frequency nucleotide at the k site
      max[0] = 0;
      max[1] = 0;
      id[0] = 0;
      id[1] = 0;
      // Strict comparisons keep the earlier letter of "agct" on a tie, so a=3 and g=3 give 'a'. A
      // site with no readable letter leaves every count at 0 and also gives 'a'.
      for (int i = 0; i < 4; i++) {
        if (count[i] > max[0]) {
          max[1] = max[0]; //second max
          id[1] = id[0];
          max[0] = count[i]; //max
          id[0] = i; //id for max
        }
        else if (count[i] > max[1]) {
          max[1] = count[i];
          id[1] = i;
        }
      }
      c = agct.charAt(id[0]);
      string.append(c);
    }
    return (new Sequence("consensus", string));
  }

  /**
   * Prints each sequence named "outgroup", takes their consensus as the reference and passes it to
   * the two-argument form.
   */
  public void printBinary(Collection individuals) {
    Iterator it = individuals.iterator();
    ArrayList og = new ArrayList();
    while (it.hasNext()) {
      Sequence a = (Sequence) it.next();
      if (a.getName().equals("outgroup")) {
        og.add(a);
        a.print();
      }
    }
    Sequence outgroup = consensus(og);
    if (outgroup == null) {
      return;
    }
    outgroup.print();
    printBinary(individuals, outgroup);
  }

  /**
   * Prints the matrix from getBinary twice, first as spaced digits and then as compact rows with
   * names. Row n matches the n-th non-outgroup sequence because this loop skips outgroups in the
   * same way getBinary does.
   */
  public void printBinary(Collection individuals, Sequence outgroup) {
    StringBuffer[] seq = getBinary(individuals, outgroup);

    // seq[0] sets the width, so at least one non-outgroup sequence is required.
    int leng = seq[0].length();
    Iterator l = individuals.iterator();
    int n = 0;
    while (l.hasNext()) {
      Sequence a = (Sequence) l.next();
      if (a.getName().equals("outgroup")) {
        continue;
      }

      System.out.print("0 " + a.getCount() + " :\t");
      for (int k = 0; k < leng; k++) {
        System.out.print(seq[n].charAt(k) + " ");
      }
      System.out.println(" ");
      n++;
    }

    //names
    l = individuals.iterator();
    n = 0;
    while (l.hasNext()) {
      Sequence a = (Sequence) l.next();
      if (a.getName().equals("outgroup")) {
        continue;
      }

      System.out.println("0 " + a.getCount() + " :\t" + seq[n] + " " +
                         a.getName());
      n++;
    }
  }

  /**
   * Shared with pattern, which clears it and adds one entry for each recorded site.
   * mutationPattern reads its table after each call.
   */
  Distribution dis=new Distribution();
  /**
   * Handles each outgroup in turn. pattern derives the per-site changes, which are then tallied
   * into 4x4 matrices indexed A, G, C, T. After each round the outgroup is added to the caller's
   * collection, so later outgroups are scored against the sample plus the earlier ones. Only the
   * last round passes includeAll.
   */
  public void mutationPattern(Collection individuals, Sequence[] outgroup) {

    String nuc="AGCTagct";
    // The factor uses the first outgroup's length only.
    dis.setFactor(10.0/outgroup[0].getSequence().length());

    int[][] count =new int[4][4];
    int[][] count2 =new int[4][4];

    for (int l=0;l<outgroup.length;l++) {
      pattern(individuals,outgroup[l],l==outgroup.length-1);
      individuals.add(outgroup[l]);
      for (int nn=0;nn<4;nn++) for (int mm=0;mm<4;mm++) {
        count[nn][mm]=0;
        count2[nn][mm]=0;
      }

      int number=0;
      for (int i=0;i<outgroup[0].getLength();i++) {
        String val=(String)map.get(new Integer(i));
        // Sites absent from map, or with a one-character pattern, are skipped.
        if (val==null || val.length()<=1) continue;

        if (l==outgroup.length-1 && val.length()>=4) {
          System.out.println(" "+(i+1)+" pattern:"+val);
        }
       
        // A pattern is a run of changes, each written as ancestor then derived letter, optionally
        // followed by 'U'. For example, "agUac" gives one non-directional a-g change and one
        // directional a-c change, so current advances by 3 and then by 2.
        for (int current=0;current<val.length();) {
          char aa=val.charAt(current);
          char bb=val.charAt(current+1);
          // indexOf modulo 4 folds upper and lower case onto the same index 0..3.
          int m=nuc.indexOf(aa)%4;
          int n=nuc.indexOf(bb)%4;
          if (current+2 <val.length() && val.charAt(current+2) =='U') {
              // Changes marked 'U' are counted both ways, which keeps count2 symmetric.
              count2[m][n]++;
              count2[n][m]++;              
              current += 3;
          }
          else {
            count[m][n]++;
            current+=2;            
          }
        } // for current
      } // for i

      System.out.println("Directional Mutations after using outgroup "+(l+1));
      int sum=0;
       for (int i=0;i<4;i++) {
         for (int j=0;j<4;j++) {
           System.out.print(count[i][j]+" ");
           sum+=count[i][j];
         }
         System.out.println(" ");
       }
       // With A=0, G=1, C=2 and T=3, the transitions are A<->G and C<->T. So x counts transitions
       // and sum-x counts transversions. For example, 6 of 10 gives 6/4 = 1.5, and a zero sum
       // gives NaN.
       double x=count[1][0]+count[0][1]+count[3][2]+count[2][3];
       double y=x/(sum-x);
       System.out.println("Total ="+sum+" Transition/Transverion="+y);

      // Only the lower triangle of the symmetric count2 is printed and added to sum, so each
      // undirected change counts once.
      System.out.println("non-directional Mutations");
      for (int i=0;i<4;i++) {
        for (int j=0;j<i;j++) {
          System.out.print(count2[i][j]+" ");
          sum+=count2[i][j];
        }
        System.out.println("");
      }
      // The lower-triangle transitions join x, so this ratio covers directional and
      // non-directional changes together.
      x+=count2[1][0]+count2[3][2];
      y=x/(sum-x);
       System.out.println("Total="+sum+" Transition:Transversion="+y);


       double[][] freq=dis.getFrequency();
       double total=0;
       double x2=0;
       for (int i=0;i<freq[0].length;i++) {
         System.out.println(((int)freq[0][i])+" "+((int)freq[1][i]));
         total+=freq[1][i];
       }
       for (int i=0;i<freq[0].length;i++) {
         // Compares each entry of freq[1] with the mean total/10. If the entries sum to 0, each
         // term divides by zero and x2 is NaN.
         x2+=(freq[1][i]-total/10)*(freq[1][i]-total/10)/(total/10);
       }
       System.out.println(" Chisqure="+x2); 

       
       
    } // l
  } // mutationPattern

  // Net mutation pattern
  Map map=new TreeMap();
  /**
   * Spectrum written by getBinary: slot k-1 counts the sites where k sampled copies carry a letter
   * that differs from the outgroup. pattern uses a local array with the same name instead.
   */
  int[] freq;
 
  /**
   * For each site with a readable outgroup letter, counts the letters across all sequences and
   * records the changes from the outgroup in map and dis. A heterozygote adds one to each of its
   * letters, so freq[j]==individuals.size() means every sequence carries j. Such changes are
   * marked 'U' and kept only when includeAll is set.
   */
  void pattern(Collection individuals,Sequence outgroup,boolean includeAll) {
    Iterator l;

    l = individuals.iterator();
    String val="";
    String nucleotide="agct";
  
    int[] freq= new int[4];    
    int number=0;
    dis.clear();
    map.clear();

  
    for (int i = 0; i < outgroup.getLength(); i++) {
      char outs = Character.toLowerCase(outgroup.getNucleotideAt(i)); 
      // Outgroup codes 'x', '-' and 'n' make the site unusable.
      if (outs=='x' || outs=='-' || outs=='n') continue;
      char[] cc = Nucleotide.unpack(outs); 
      if (cc[0] != cc[1]) {
        // ambiguous
      }
      for (int j=0;j<freq.length;j++) freq[j]=0;   
      //count freq
      l = individuals.iterator();
      char d=' ';
      while (l.hasNext()) {
        Sequence a = (Sequence) l.next(); 
        d = Character.toLowerCase(a.getNucleotideAt(i));
        // A gap, 'x' or 'n' in any sequence stops the scan, and the test after the loop then skips
        // the whole site. This works because d keeps the last value read.
        if (d=='x' || d=='-' || d=='n') break;
        char[] cs=Nucleotide.unpack(d);
        freq[nucleotide.indexOf(cs[0])]++;
        if (cs[0] != cs[1]) {
          freq[nucleotide.indexOf(cs[1])]++;  
        } // if ambiguious
      } //while
      if (d=='x'||d=='X'||d=='-'||d=='n') continue;
      val="";
      // Homozygous outgroup: each other letter seen in the sample becomes a change from the
      // outgroup letter. For example, outgroup a with 4 sequences, a=3 and g=2, gives "ag". If g
      // were in all 4 and includeAll were set, the result would be "agU".
      if (cc[0] == cc[1]) { // if homozygote
         for (int j=0;j<4;j++) {
           if (j!=nucleotide.indexOf(cc[0]) && ((freq[j]!=individuals.size() || includeAll))
              && freq[j]!=0) {
             char diff=  nucleotide.charAt(j);
             val=val+""+outs+diff;
             if (freq[j]==individuals.size()) {
                val=val+"U";
             }
           }
         } //for
      } // if homozygous
      else { // heterozygous
         
         // Heterozygous outgroup: the allele more frequent in the sample is taken as ancestral,
         // with ties going to cc[1]. The pattern opens with that allele followed by the other one,
         // and this pair is marked 'U' when the sample holds neither allele.
         char anc=cc[0];
         if (freq[nucleotide.indexOf(cc[0])]>freq[nucleotide.indexOf(cc[1])]) {
            val=""+cc[0]+cc[1];           
         }
         else {
            anc=cc[1];
            if (freq[nucleotide.indexOf(cc[0])]==0 && freq[nucleotide.indexOf(cc[1])]==0) {
              val=val+""+cc[1]+cc[0]+"U";   
            }
            else val=""+cc[1]+cc[0];   
         }  
         // Any further letters are added as changes from the chosen ancestor, under the same 'U'
         // and includeAll rules.
         for (int j=0;j<4;j++) {
           if (j!=nucleotide.indexOf(anc) && (freq[j]!=individuals.size() || includeAll)
              && freq[j]!=0) {
             char diff=  nucleotide.charAt(j);
             val=val+""+anc+diff;
             if (freq[j]==individuals.size()) {
               val=val+"U";
             }
           }
         } //for
      } //if
      if (val.length()>0) {
         map.put(new Integer(i),val);
         // Integer division gives the number of changes: "ag" and "agU" give 1, and "agac" gives
         // 2.
         dis.put(i+1,val.length()/2);
         number++;
         System.out.println("Mutation #"+number+" site="+(i+1)+" Type="+val);
      }
    } //for
  } //pattern

  /**
   * Returns one 0/1 string per non-outgroup haplotype, where '1' means the letter differs from a
   * homozygous outgroup. Haplotypes are weighted by getCount, so size is the number of sampled
   * copies. The freq field gets size-1 slots, one for each derived count from 1 to size-1, which
   * means the counts must sum to at least 1.
   */
  public StringBuffer[] getBinary(Collection individuals, Sequence outgroup) {
    int[] counts = new int[individuals.size()];
    Iterator l = individuals.iterator();
    int size = 0;
    int nhap = 0;
    int count = 0;

    while (l.hasNext()) {
      Sequence a = (Sequence) l.next();
      if (a.getName().equals("outgroup")) {
        continue;
      }
      size += a.getCount();
      counts[nhap] = a.getCount();
      nhap++;
      if (a.getCount() > 0) {
        count++;
      }
    }

    StringBuffer[] seq = new StringBuffer[nhap];
    freq= new int[size - 1];

    for (int i = 0; i < seq.length; i++) {
      seq[i] = new StringBuffer();
    }
    System.out.println("Number of haplotypes = " + count);
    char mutant = ' ';
    int number = 0;
    System.out.println("\nMutation detail:");
    System.out.println("----------------------------------------------");
    for (int i = 0; i < outgroup.getLength(); i++) {
      char outs = Character.toLowerCase(outgroup.getNucleotideAt(i));
      // Outgroup 'x' sites are dropped silently, and ambiguous outgroup sites are dropped with a
      // message.
      if (outs=='x') continue;
      char[] cc = Nucleotide.unpack(outs);
      if (cc[0] != cc[1]) {
        System.out.println("Location=" + (i + 1) + " is ambiguious" +
                 " due to ambiguity at outgroup");
        continue;
      }
      l = individuals.iterator();
      count = 0;
      while (l.hasNext()) {
        Sequence a = (Sequence) l.next();
        if (a.getName().equals("outgroup")) {
          continue;
        }
        char d = Character.toLowerCase(a.getNucleotideAt(i));
        // An 'x' in any haplotype zeroes count, so the test after the loop drops the site.
        if (d == 'x') {
          count = 0;
          break;
        }
        if (d != outs) {
          if (count == 0) {
            // Only the first differing letter is kept, and it is used only for the printed type.
            mutant = d;
          }
          count += a.getCount();
        }
      }
      //two alleles
      if (count >= size || count == 0) {
        continue;
      }
      number++;
      System.out.println("Mutation #" + number +
                         " Type=" + outs + (i + 1) + mutant + " Size=" +
                         count);
      freq[count - 1]++;

      // Appends one column per kept site. Rows follow the same iteration order as counts, so
      // counts[n] is the weight of row n.
      l = individuals.iterator();
      int n = 0;
      while (l.hasNext()) {
        Sequence a = (Sequence) l.next();
        if (a.getName().equals("outgroup")) {
          continue;
        }
        char d = a.getNucleotideAt(i);
        if (Character.toLowerCase(d) != outs) {
          seq[n].append("1");
        }
        else {
          seq[n].append("0");
        }
        n++;
      }
    } //for

    // msize[k] is the number of copies, weighted by count, that carry the differing letter at
    // column k.
    int[] msize = new int[seq[0].length()];

    //print number of mutation of each site.
    for (int k = 0; k < msize.length; k++) {
      int ss = 0;
      for (int i = seq.length - 1; i >= 0; i--) {
        ss += counts[i] * (seq[i].charAt(k) == '1' ? 1 : 0);
      }
      msize[k] = ss;
      System.out.print(msize[k] + " ");
    }
    System.out.print("\n");

    //count number of mutation shared by two sites.
    for (int i = 0; i < msize.length; i++) {
      if (msize[i] == 1) {
        continue;
      }
      for (int j = i + 1; j < msize.length; j++) {
        if (msize[j] == 1) {
          continue;
        }
        int mm = 0;
        for (int k = 0; k < seq.length; k++) {
          char a = seq[k].charAt(i);
          char b = seq[k].charAt(j);
          if (a == '1' && b == '1') {
            mm += counts[k];
          }
        }
      }
    }

    return seq;
  }

  /**
   * Prints every "outgroup" sequence and merges them by consensus, then computes the spectrum
   * against that consensus.
   */
  public int[] getFreqSeq(Collection individuals) {
    Iterator it = individuals.iterator();
    ArrayList og = new ArrayList();

    while (it.hasNext()) {
      Sequence a = (Sequence) it.next();
      if (a.getName().equals("outgroup")) {
        og.add(a);
        a.print();
      }
    }
    Sequence outgroup = consensus(og);

    if (outgroup == null) {
      return null;
    }
    outgroup.print();
    return getFreqSeq(individuals, outgroup);
  }

  /**
   * Runs getBinary for its effect on the freq field, then prints observed counts by size next to
   * expectations built from theta = tt/a and pi. Here n = freq.length+1 is the number of sampled
   * copies and tt is the number of segregating sites.
   */
  public int[] getFreqSeq(Collection individuals, Sequence outgroup) {
    getBinary(individuals,outgroup);

    double a = 0.0, tt = 0.0;
    double[] an = new double[freq.length + 2];
    int n = freq.length + 1;

    // an[k] holds 1 + 1/2 + ... + 1/(k-1), so an[n] equals a after the loop. For n=4, a = 1.833.
    an[1] = 0;
    an[0] = 0;
    for (int i = 0; i < freq.length; i++) {
      a += 1 / (i + 1.0);
      an[i + 2] = a;
      tt += freq[i];
    }
    System.out.println("\nFrequency of mutation of various sizes\n" +
                       "----------------------------------------");
    
    double x =  tt;
    // Continuing the example, freq {2,0,1} gives tt=3 and theta = 3/1.833 = 1.64. An empty freq
    // leaves a at 0, which makes theta NaN.
    double theta = tt / a;

    int ktotal = 0;
    double des = tt;
    double asc = 0.0;
    // factor*k*(n-k) is the share of the n(n-1)/2 pairs that a site of size k separates, so the
    // summed contributions give pi. For the example, (1*3*2 + 3*1*1)/6 = 1.5.
    double factor=2/(n*(n-1.0));
    double pi=0;
    for (int i = 0; i < freq.length; i++) {
      // yy is the expected number of sites of size up to i+1, and zz the expected number of size
      // i+1 or more. y below is theta/(i+1), the neutral expectation for size i+1.
      double yy = an[i + 2] * theta;
      double zz = (an[n]-an[i + 1]) * theta;

      if (freq[i] > 0) {
        asc += freq[i];
        double y = (tt / a) / (i + 1.0);
        double contr = factor*  (i + 1.0) * (n -(i+1)) * freq[i];
        pi +=contr;
        // x ends as tt minus the expectations for the observed sizes, and is printed as "Other".
        x -= y;
        System.out.println( (i + 1) + "\t" + freq[i] + "\t" + df.format(y)+
                            "\t" +df.format(contr)+"\t"+ asc + "\t" + df.format(yy) + "\t" +
                            des + "\t" + df.format(zz));

        ktotal += freq[i];
        des -= freq[i];
      }
    }
    System.out.println("Other\t" + 0 + "\t" + df.format(x));
    System.out.println("----------------------------------------");
    System.out.println("Total\t" + ktotal + "\t" + tt + "\t" + df.format(pi));

    System.out.println("Sample size =" + ( (freq.length + 1)));

    System.out.println(
        "\nContribution of mutation of various sizes to K and Pi\n" +
        "------------------------------------------------");
    // Class bounds as sizes, computed by integer division; for n=50 they are 1, 5, 12, 37 and 49.
    // div[0] never matches.
    int[] div =new int[6];
    div[0]=0; // 0%
    div[1]=1; //size 1
    div[2]= n/10; // 10%
    div[3]= n*24/100; // 24%
    div[4]= n*75/100; // 75%
    div[5]= n-1; //99

    double Pi = 0.0, Ks = 0.0;
    double cK=0.0, ss=0.0;
    double cP=0.0;
    int sfreq=0;
    String type=null;


   // Sums build up per class and are printed and reset at each bound. Over all sizes, ss totals
   // tt, Ks and cK total theta, and Pi and cP total pi, because the factor*(n-k) weights add up to
   // 1. That is why the Total row repeats theta and pi.
   for (int i = 0; i < freq.length; i++) {
      sfreq+=freq[i];
      ss += theta / (i + 1.0);
      double y = theta / ((i + 1.0) * a);
      double expc = factor* ( n - (i + 1.0)) * pi;
      double yy = freq[i] / a;
      cK += y;
      double contr = factor*  (i + 1.0) * (n -(i+1)) * freq[i];
      cP += expc;
      Pi +=contr;
      Ks += yy;

      // The first matching bound wins, so equal bounds merge classes. For n=10 the bounds are
      // 0,1,1,2,7,9, and the "-10%" row never prints.
      for (int m = 0; m < div.length; m++) {
        if (i + 1 == div[m]) {
          if (m==1) type="Size 1";
          if (m==2) type="  -10%";
          if (m==3) type="11-24%";
          if (m==4) type="25-75%";
          if (m==5) type="76-99%";
          System.out.println(type+"\t" + sfreq + "\t" + 
              df2.format(ss)+ "\t"+df2.format( Ks) +
             "\t" + df2.format(cK) + "\t"+df2.format(Pi)+"\t" + df2.format(cP));

          cK = 0.0;
          cP = 0;
          Pi = 0;
          Ks = 0;
          sfreq=0;
          ss=0.0;
          break;
        }
      }
    }

    System.out.println("------------------------------------------------");
    System.out.println("Total\t\t" + ktotal + "\t" + df2.format(theta)+"\t"+
       df2.format(theta)+"\t"+df2.format(pi)+"\t"+df2.format(pi));
   
    System.out.print("10 24 75 99% boundary type=");
    for (int i = 1; i < div.length; i++) System.out.print((div[i]) + " ");
    System.out.println("\nSample size =" + ( (freq.length + 1)));
    return freq;
  }

  /**
   * Sets each sequence's count in place to the count of the first record in the file with the same
   * name, or to 0 if there is none.
   */
  public void setHaplotypeFrequency(Collection seq, String filename) {
    SequenceReader.setHasSequence(false);
    SequenceReader.setHasType(false);
    Object[] freq=SequenceReader.read(filename).toArray();
    Iterator it=seq.iterator();
    while (it.hasNext()) {
      Sequence a= (Sequence) it.next();
      a.setCount(0);
      for (int i=0;i<freq.length;i++) {
        Sequence b=(Sequence)freq[i];
        if (b.getName().equals(a.getName())) {
          a.setCount(b.getCount());
          break;
        }
      }
    }     
  }  

  /**
   * Uses the same matching as setHaplotypeFrequency, but sets the counts on new Sequence objects
   * built from each name and sequence string, so the inputs' counts are untouched.
   */
  public List getSample(Collection sequence,String filename) {
    SequenceReader.setHasSequence(false);
    SequenceReader.setHasType(false);
    Object[] freq=SequenceReader.read(filename).toArray();
    List sample=new ArrayList();
    Iterator it=sequence.iterator();
    while (it.hasNext()) {
      Sequence a= (Sequence) it.next();
      Sequence seq=new Sequence(a.getName(),a.getSequence());
      seq.setCount(0);
      for (int i=0;i<freq.length;i++) {
        Sequence b=(Sequence)freq[i];
        if (b.getName().equals(seq.getName())) {
          seq.setCount(b.getCount());
          break;
        }
      }
      sample.add(seq);
    }
    return sample;
  }
  

  public double[][] getDistance(Collection sequence) {
    Sequence[] set =(Sequence[]) sequence.toArray(new Sequence[sequence.size()]);
    return getDistance(set);

  }
  /**
   * Expands each haplotype into getCount individuals and returns a lower-triangular matrix in
   * which row i-1 holds the differences between individual i and every j < i. The counts must sum
   * to at least 1.
   */
  public double[][] getDistance(Sequence[] set) {
    int n = 0;
    int k;
    int[] step = new int[set.length];
    for (int i = 0; i < set.length; i++) {
      k = set[i].getCount();
      n += k;
      step[i] += n;
    }

    double[][] dis = new double[n - 1][];
    for (int i = 1; i < n; i++) {
      dis[i - 1] = new double[i];
      // Finds the first haplotype whose running total exceeds i. For example, counts 2,0,1 give
      // step {2,2,3}, so individuals 0 and 1 map to haplotype 0 and individual 2 to haplotype 2.
      for (k = 0; k < step.length && step[k] <= i; k++) {
        ;
      }
      Sequence a = set[k];
      for (int j = 0; j < i; j++) {
        for (k = 0; k < step.length && step[k] <= j; k++) {
          ;
        }
        Sequence b = set[k];
        dis[i - 1][j] = Sequence.difference(a, b);
      }
    }
    return dis;
  }

  public double meanDifference(List groupA,List groupB) {
      Sequence[] aa,bb;
      aa=(Sequence[])groupA.toArray(new Sequence[groupA.size()]);
      bb=(Sequence[])groupB.toArray(new Sequence[groupB.size()]);
      return meanDifference(aa,bb);
  }
  
  /**
   * Averages Sequence.difference over all cross pairs, each weighted by the product of the two
   * counts. perc divides by the length of aa[0], and if every product is 0 the result is NaN.
   */
  public double meanDifference(Sequence[] aa,Sequence[] bb) {
    double dis=0.0;
    int pair=0;
    int length=aa[0].getLength();
    for (int i=0;i<aa.length;i++) {
      for (int j=0;j<bb.length;j++) {
          int k=aa[i].getCount()*bb[j].getCount();
          pair+=k;
          double nd=Sequence.difference(aa[i],bb[j]);
          //weighted by number of individuals with a haplotype
          dis+=nd*k;
          System.out.println(aa[i].getName()+" vs "+bb[j].getName()+" nd="+nd+
                             " k="+k +" perc="+(nd/length));
      }
    }
    System.out.println("Mean pairwise difference="+dis/pair);
    return dis/pair;
  }
  
  /**
   * Checks pairs with j >= i and keeps the first pair with the largest difference. If no
   * difference exceeds 0, the report names aa[0] twice.
   */
  public double maxDifference(Sequence aa[]) {
    double max=0;
    int ik=0,jk=0;
    for (int i=0;i<aa.length;i++) {
      for (int j=i;j<aa.length;j++) {
        double k=Sequence.difference(aa[i],aa[j]);
        if (k>max) {
          ik=i;
          jk=j;
          max=k;
        }
      }
    }
    System.out.println("Max="+max+" between seqs: "+aa[ik].getName()+" and "+aa[jk].getName());
    return max;
  }
  
  /**
   * Same layout as getDistance, but each element counts once whatever its getCount.
   */
  public double[][] getHaplotypeDistance(Collection sequence) {
    int k;
    Object[] set = sequence.toArray();
    int n = 0;
    int[] step = new int[set.length];
    for (int i = 0; i < set.length; i++) {
      k = 1;
      n += k;
      step[i] += n;
    }
    System.out.println(set.length+" "+n);
    double[][] dis = new double[n - 1][];
    for (int i = 1; i < n; i++) {
      dis[i - 1] = new double[i];
      for (k = 0; k < step.length && step[k] <= i; k++) {
        ;
      }
      Sequence a = (Sequence) set[k];
      for (int j = 0; j < i; j++) {
        for (k = 0; k < step.length && step[k] <= j; k++) {
          ;
        }
        Sequence b = (Sequence) set[k];
        dis[i - 1][j] = Sequence.difference(a, b);
      }
    }
    return dis;
  }

  /**
   * Names come in the row order of getHaplotypeDistance; with every weight 1 the lookup gives k =
   * i.
   */
  public String[] getName(Collection sequence) {
    int k;
    Object[] set = sequence.toArray();
    int n = 0;
    int[] step = new int[set.length];
    for (int i = 0; i < set.length; i++) {
      n++;
      step[i] += n;
    }

    String[] names = new String[n];
    for (int i = 0; i < n; i++) {
      for (k = 0; k < step.length && step[k] <= i; k++) {
        ;
      }
      Sequence a = (Sequence) set[k];
      names[i] = a.getName();
    }
    return names;
  }

 
  boolean debug=false;
  public void setDebug (boolean debug) {
     this.debug=debug;
  }
  
  boolean trimInv;   
  boolean trimIndel;   

  {
     trimIndel=true;
  }
  public void setTrimIndel (boolean indel) {
     trimIndel= indel;
  }

  public void setTrimInvariable (boolean inv) {
     trimInv=inv;
  }

  /**
   * The flags stay set for later trim calls.
   */
  public void trim(List seq,boolean indel,boolean invariable) {
    trimIndel=indel;
    trimInv=invariable;
    trim(seq);
  }

  public int[] trim(List seq) {
    return trim(seq,null);
  }

  /**
   * Decides which columns to keep by looking at seq only, then copies the same columns from seq2
   * so the two lists stay aligned. Returns the kept original positions in ascending order; for
   * length 5 with columns 1 and 3 dropped, that is {0,2,4}.
   */
  public int[] trim(List seq,List seq2) {
    boolean indel = trimIndel;
    boolean invariable = trimInv;

    Object[] sequence = seq.toArray();
    int len = ( (Sequence) sequence[0]).getLength();

    StringBuffer[] poly = new StringBuffer[sequence.length];
    for (int k = 0; k < poly.length; k++) {
      poly[k] = new StringBuffer();
    }

    StringBuffer[] poly2 = new StringBuffer[seq2==null ?0: seq2.size()];
    for (int k = 0; k < poly2.length; k++) {
      poly2[k] = new StringBuffer();
    }


    BitSet bit = new BitSet();

    System.out.println("Sequence length before trimming =" + len);
    for (int i = 0; i < len; i++) {
      char a = ( (Sequence) sequence[0]).getNucleotideAt(i);
      char b;

      int kk = 0, mm = 0;
      for (int k = sequence.length - 1; k >= 0; k--) {
        b = ( (Sequence) sequence[k]).getNucleotideAt(i);
        // mm counts gap or 'x' codes, and kk counts sequences that differ from the first, with
        // case ignored.
        if (b == 'x' || b == 'X' || b == '-') {
          mm++;
        }
        if (a != b && Character.toLowerCase(a) !=Character.toLowerCase(b)) {
          kk++;
        }
      }
      if ( (mm > 0 && indel) || (kk == 0 && invariable)) {
        if (debug) {
          System.out.println("Trimming  site " + i +
                           "  because it is " + (kk == 0 ? " invarialbe." :
            " indel.")
        );
        }
        continue;
      }
      bit.set(i);
      for (int j = 0; j < poly.length; j++) {
        b = ( (Sequence) sequence[j]).getNucleotideAt(i);
        poly[j].append(b);
      }
      for (int j = 0; j < poly2.length; j++) {
        b = ( (Sequence) seq2.get(j)).getNucleotideAt(i);
        poly2[j].append(b);
      }
    }
    int[] loc=new int[bit.cardinality()];
    int next=-1;
    for (int k=0;k<loc.length;k++) {
       int cc=bit.nextSetBit(next+1);
       loc[k]=cc;
       next=cc;
    }

    System.out.println("Trimming option:\n" +
                       "  Trim indel=" + indel + "\n"
                       + "  Trim invariable Site=" + invariable);
    System.out.println("Sequence length after timming =" + poly[0].length());

    // Replacements follow list order, which matches the toArray order used to build poly.
    Iterator it = seq.iterator();
    int k = 0;
    while (it.hasNext()) {
      Sequence a = (Sequence) it.next();
      a.setSequence(poly[k++]);
    }

    if (seq2!=null) {
    it = seq2.iterator();
    k = 0;
    while (it.hasNext()) {
      Sequence a = (Sequence) it.next();
      a.setSequence(poly2[k++]);
    }
    }
    return loc;
  }

  public void print(Sequence[] sequence) {
    print(Arrays.asList(sequence));
  }

  /**
   * Prints the alignment in blocks of ten letters. The position header is taken from the first
   * sequence and each label is padded to 11 characters, one block plus a space. Names are padded
   * to 10 characters and each row ends with its count.
   */
  public void print(List sequence) {
    Iterator l = sequence.iterator();
    int count = 0;
    while (l.hasNext()) {
      Sequence a = (Sequence) l.next();
      String seq = a.getSequence();
      String name = a.getName();

      if (count == 0) {
        for (int i = 0; i < 10; i++) System.out.print(" ");
        if (seq!=null) {
           for (int j = 0; j < seq.length(); j += 10) {
             String aa = "" + (j + 1);
             System.out.print(aa);
             for (int m = aa.length(); m < 11; m++)System.out.print(" ");
           }
        }
      System.out.println(" ");
      }
      count++;
      System.out.print(name);
      if (name!=null) {
        for (int i = name.length(); i < 10; i++) System.out.print(" ");
      }

      if (seq!=null) {
        for (int j = 0; j < seq.length(); j += 10) {
        String tmp = seq.substring(j, (j + 10 < seq.length() ? j + 10 : seq.length()));
        System.out.print( tmp.toUpperCase()+" ");
        }
      }
       System.out.println("   "+a.getCount());
    }
  }

  /**
   * Returns the sum of (k0-k1)^2/(k0+k1) over all haplotypes, divided by 2*n0. Shared haplotypes
   * are found with List.contains and indexOf, so Sequence.equals decides the matching. For
   * example, {A:3,B:1} against {A:1,C:2} gives (1+1+2)/8 = 0.5.
   */
  public double distance(List hapset,List hap0) {
    int k0,k1;
    int n1,n0;
    int na;

    n0=0;
    n1=0;
    na=0;

    double x=0;
    double rogers,ch,bh;

    rogers=0;
    ch=0;
    bh=0;

    // sum over the haplotypes of hap0
    Iterator hapl=hap0.iterator();
    while(hapl.hasNext()) {
      Sequence a=(Sequence)hapl.next();

       na++;
       k0=a.getCount();
       k1=0;
       if (hapset.contains(a)) {
           k1=((Sequence)hapset.get(hapset.indexOf(a))).getCount();
       }
       bh +=(double)(k0-k1)*(k0-k1)/(k0+k1);
       rogers +=(double)(k0-k1)*(k0-k1);
       n0+=k0;
       n1+=k1;
    } // while

    //contribution of haplotypes found only in hapset
    hapl=hapset.iterator();
    while (hapl.hasNext()) {
       Sequence a=(Sequence)hapl.next();
       if (hap0.contains(a)) continue;
       na++;
       k0=0;
       k1=a.getCount();
       // With k0=0 the term (0-k1)^2/k1 reduces to k1.
       bh +=(double)k1;
       rogers +=(double)(k0-k1)*(k0-k1);
       n1+=k1;
    }
    
    ch=rogers/(double)(n0*n0*na);
    rogers=Math.sqrt(rogers/2)/n0;
    bh/=2*n0;
    return bh;
  }

  /**
   * Clears ind and fills it with random pairs drawn without replacement from hset, each pair
   * packed by Sequence.pack. pick[0..ll-1] holds the indices not yet drawn. Every entry is used
   * when hset.size() is even.
   */
  public void makeIndividuals(List hset, List ind,
                              Random get) {
    int[] pick = new int[hset.size()];
    for (int i = 0; i < pick.length; i++) {
      pick[i] = i;
    }

    ind.clear();
    for (int ll = hset.size(); ll > 0; ll -= 2) {
      int i = (int) (ll * get.nextFloat());
      int j = (int) ( (ll - 1) * get.nextFloat());
      // Shifting j past i guarantees two different slots.
      j = (j >= i ? j + 1 : j);
      if (i > j) {
        int k = i;
        i = j;
        j = k;
      }

      Sequence d = new Sequence();
      d.setSequence(Sequence.pack( (Sequence) hset.get(pick[i]), (Sequence)
                                  hset.
                                  get(pick[j])));
      ind.add(d);
      // Removes slots i and j by moving the last live entry into i (or the one before it when j is
      // last) and shifting the entries after j down. For example, {0,1,2,3} with i=0 and j=2
      // leaves 3 and 1 live.
      if (j != ll - 1) {
        pick[i] = pick[ll - 1];
      }
      else {
        pick[i] = pick[ll - 2];
      }

      for (int k = j; k < ll - 1; k++) {
        pick[k] = pick[k + 1];
      }
    }
  }

  /**
   * Reused on every call: makeIndividual clears it and returns this same list.
   */
  List newList = new SequenceSet();

  /**
   * Shuffles the caller's list in place, then packs consecutive pairs into lower-case individuals
   * named "first+second_". An odd last sequence is left out.
   */
  public List makeIndividual(List seq) {
    newList.clear();
    Collections.shuffle(seq);
    Iterator it = seq.iterator();
    Sequence a1, a2;
    int num = 0;
    while (it.hasNext()) {
      a1 = (Sequence) it.next();
      if (!it.hasNext()) {
        break;
      }
      a2 = (Sequence) it.next();
      Sequence a = new Sequence();
      a.isIndividual(true);
      a.isHaplotypeKnown(false);
      a.setName(a1.getName() + "+" + a2.getName() + "_");
      a.setSequence(Sequence.pack(a1, a2).toLowerCase());
      newList.add(a);
    }
    return newList;
  }

  public void summary(Collection ind) {
    Iterator it = ind.iterator();
    while (it.hasNext()) {
      Sequence a = (Sequence) it.next();
      System.out.println(a.getName() + " " + a.getCount());
    }
  }

  public void printInd(List ind) {
    Iterator it = ind.iterator();
    while (it.hasNext()) {
      Sequence a = (Sequence) it.next();

      String a1 = a.getSequence(1);
      System.out.println(a1 + " " + a.getName() + "_a");
      String a2 = a.getSequence(2);
      System.out.println(a2 + " " + a.getName() + "_b");
    }
  }

  /**
   * Total of getCount over all sequences.
   */
  public int sampleSize(Collection seq) {
    Iterator it = seq.iterator();
    int n = 0;
    while (it.hasNext()) {
      n += ( (Sequence) it.next()).getCount();
    }
    return n;
  }

  /**
   * Returns the first exact name match, or null; getFreq uses it to detect an outgroup.
   */
  public static Sequence find(String name, Collection sequences) {
    Iterator l = sequences.iterator();
    while (l.hasNext()) {
      Sequence a = (Sequence) l.next();
      if (a.getName().equals(name)) {
        return a;
      }
    }
    return null;
  }
}
