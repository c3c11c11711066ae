package org.cyridor.hello.chat.myfragment;

/**
 * The slow-traffic tab of a road: the same clip list as the congested tab, filled with the items
 * of congestion 1.
 */
public class RoundSituationFragment extends RoadCrowdFragment {

    public RoundSituationFragment() {
    }
}
