package com.velnelor.live;

import com.velnelor.live.model.Channel;
import com.velnelor.live.model.StreamLink;

/**
 * Receives the channel and the link that the user picked.
 */
public interface ResultCallback {
    void onResult(Channel channel, StreamLink link);
}
