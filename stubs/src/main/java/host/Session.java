// Host program: the console API of the start (a stand-in for the game's server console and client), not a defect.
package host;

import java.util.List;

/**
 * One booted game: the mod loaded, a server with one op player, and optionally a client. Plain
 * strings only, so a caller outside the game's class loader can use it (see {@link Start#boot}).
 */
public interface Session {
    /** What was printed while booting: the mod, its subscribers, its registry entries. */
    List<String> bootLog();

    /** Runs one console line (a /command or a verb, see {@link Start}); answers what it printed. */
    List<String> run(String line);

    /** Every message the player was told so far, as text, oldest first. */
    List<String> messages();

    /** The text the shown screen draws now; empty with no client or no screen. */
    List<String> screen();

    /** Whether a client is attached. */
    boolean client();

    /** Whether {@code quit} was run. */
    boolean stopped();
}
