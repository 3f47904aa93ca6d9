/*
 * OrderedEntry whose no-argument constructor sets the channel to "Instruction".
 */
package space;

public class InstructionEntry extends OrderedEntry {
    public InstructionEntry() {
        super();
        channel = "Instruction";
    }
}
