// Stand-in for the game console's social service (see g): no value stored under the key.
package mominis.gameconsole.services;

public class s extends Exception {
}
