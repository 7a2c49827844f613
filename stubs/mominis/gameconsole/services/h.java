// Stand-in for the game console's social service (see g): its service error.
package mominis.gameconsole.services;

public class h extends Exception {
}
