/*
 * Command-line tool that removes the tasks for the sender given as its first argument and prints
 * how many were removed.
 */
package space.client;

import space.SpaceUtility;

public class RemoveTask {

    public RemoveTask(){
    	
    }
	public static void main(String[] args) {
		if (args.length==0){
			System.out.println("command sender");
			return;
		}
		
		int nRemoved=SpaceUtility.removeTask( args[0] );
		System.out.println(nRemoved+" tasks are removed.");
	}
}
