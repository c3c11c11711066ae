package org.cyridor.hello;

/**
 * An empty subclass that inherits BaseFragment's presenter list and lifecycle calls.
 */
public class MtCommunityWebFragment extends BaseFragment {

}
