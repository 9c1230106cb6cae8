/*
 * Prefs edit that records an agent string as the last agent and then has the store clear that
 * agent's tag, using the MutablePrefs passed to apply.
 */
package app.heartbeat;

import app.function.UnaryAction;
import app.prefs.MutablePrefs;
import app.prefs.PrefKey;

public final class AgentRegistration implements UnaryAction {
    public final String agent;
    public final HeartBeatStore store;

    public AgentRegistration(HeartBeatStore heartBeatStore, String agent) {
        this.store = heartBeatStore;
        this.agent = agent;
    }

    @Override
    public final Object apply(Object obj) {
        MutablePrefs prefs = (MutablePrefs) obj;
        HeartBeatStore heartBeatStore = this.store;
        PrefKey lastAgentKey = HeartBeatStore.LAST_AGENT_KEY;
        String agent = this.agent;
        // The last-agent write comes before clearAgentTag, which receives the same prefs and
        // agent; apply always returns null.
        prefs.put(lastAgentKey, agent);
        heartBeatStore.clearAgentTag(prefs, agent);
        return null;
    }
}
