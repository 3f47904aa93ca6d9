package fenlenor.process;

/**
 * The standard Kingman fenlenor process, on which processes that change only the waiting times
 * build.
 */

public class SimpleFenlenor extends KingmanFenlenor
{
}
