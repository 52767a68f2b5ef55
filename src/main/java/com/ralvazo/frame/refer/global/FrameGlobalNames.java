/*
 * Adds a settable SCLoaderCfg file name, defaulting to "SCLoaderCfg.xml", to the inherited global
 * names.
 */
package com.ralvazo.frame.refer.global;

import com.ralvazo.frame.base.BaseGlobalNames;

public class FrameGlobalNames extends BaseGlobalNames{
	public String SCLoaderCfg = "SCLoaderCfg.xml";

	public String getSCLoaderCfg() {
		return SCLoaderCfg;
	}

	public void setSCLoaderCfg(String sCLoaderCfg) {
		SCLoaderCfg = sCLoaderCfg;
	}
}
