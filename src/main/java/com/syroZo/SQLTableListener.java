package com.syroZo;

public interface SQLTableListener {

	void recordChanged(RecordEvent event) throws Exception;
}
