/*
 * OrderedEntry whose no-argument constructor sets the channel to "InstructionTail".
 */
package space;

public class InstructionTailEntry extends OrderedEntry {
    public InstructionTailEntry() {
        super();
        channel = "InstructionTail";
    }
}
