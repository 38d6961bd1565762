package tagent.core;

public final class DebugConfig {
    // Logs the agent's requests and answers when on.
    public static boolean enabled = false;
}
