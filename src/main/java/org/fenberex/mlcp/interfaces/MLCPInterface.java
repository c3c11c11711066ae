/*
 * Single callback through which socket state changes are reported with raw bytes.
 */
package org.fenberex.mlcp.interfaces;

/**
 * 所有Socket状态通知接口
 */
public interface MLCPInterface {

	public void socketNotify(String accessID, int type, byte[] bytes);
}
