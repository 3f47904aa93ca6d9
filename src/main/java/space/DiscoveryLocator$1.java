package space;

/**
 * Empty class with no members.
 */
class DiscoveryLocator$1 {}
