/*
 * Its constructor creates two ArrayLists without storing them; instances hold no state.
 */
package app.protocol.model;

import java.util.ArrayList;

public class SendQueues {
    public SendQueues() {
        new ArrayList<>();
        new ArrayList<>();
    }
}
