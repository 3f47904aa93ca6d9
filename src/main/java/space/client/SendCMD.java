/*
 * Command-line tool that sends one instruction through the space. Its arguments are command,
 * receiver and sender, defaulting to doNothing, all and unknown; the command removeall calls
 * getAll(false) instead.
 */
package space.client;

import space.SpaceUtility;

public class SendCMD{

	public static void main(String[] args){
		String sender="unknown";
		String receiver="all";
		String cmd="doNothing";
		
		if(args.length==0)System.out.println("SendCMD  cmd [receiver [sender]]");
		
		if(args.length>0)
			cmd=args[0];
		
		if(args.length>1)
			receiver=args[1];

		if(args.length>2)
			sender=args[2];
			
		if (cmd.equals("removeall") ){
			SpaceUtility.getAll(false);
		}else{
		    SpaceUtility.sendInstruction(sender, receiver, cmd);
		}
		System.exit(0);
	}
}
