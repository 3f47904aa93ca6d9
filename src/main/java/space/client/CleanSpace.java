/*
 * Empties the JavaSpace held by SpaceUtility, prints counts of what it took by entry type,
 * optionally writes the entries back, then ends the JVM.
 */
package space.client;

import java.util.ArrayList;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.space.JavaSpace;

import space.InstructionEntry;
import space.OrderedEntry;
import space.ReportEntry;
import space.SpaceUtility;

public class CleanSpace{

  JavaSpace space;

  public CleanSpace(boolean restore){

    space = SpaceUtility.space;
    List list = new ArrayList();
    int count = 0;
    int count1 = 0;
    int total = 0;
    int count3 = 0;

    // a pass that fails is retried without counting towards the three passes
    for(int i = 0; i<3; ){
      try{
	while( true ){
	  // A null template matches every entry; with no transaction and a zero timeout, takeIfExists
	  // returns null at once when the space is empty, which ends the pass.
	  Entry e = space.takeIfExists(null, null, 0);
	  if(e == null) break;
	  list.add(e);
	  if(e instanceof OrderedEntry){
	    count++;
	    OrderedEntry oe = (OrderedEntry)e;
	    System.out.println(oe.sender+" "+oe.getPosition());
	    // Instruction and report entries are counted only when they are also OrderedEntry
	    // instances.
	    if(e instanceof InstructionEntry) count3++;
	    if(e instanceof ReportEntry) count1++;
	  }
	  total++;
	}
      }catch(Exception e){
	e.printStackTrace();
	continue;
      }
      try{ Thread.sleep(2000); }catch(Exception e){}
      i++;
    }

    System.out.println("Clean a total "+total+" entries");
    System.out.println("include "+count+" OrderedEntry entries");
    System.out.println("include "+count3+"  Instruction entries");
    System.out.println("include "+count1+" ReportCard entries");

    // write the taken entries back in reverse order
    if(restore)
      for(int i = list.size()-1; i>=0; i--){
	Entry e = (Entry)list.get(i);
	// Each restored entry gets a 300000 ms (five-minute) lease, and a write that throws is
	// skipped.
	try{ space.write(e, null, 300000); }catch(Exception e1){}
      }

    System.exit(0);
  }

  public static void main(String[] args){
    boolean restore = false;
    // Any argument, whatever its text, turns restore on.
    if(args.length > 0) restore = true;
    new CleanSpace(restore);
  }
}
