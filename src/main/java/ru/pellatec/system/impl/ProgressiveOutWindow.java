/*
 * LZMA output window that reports how many bytes have been decoded so far to a CopyProgress. The
 * total is the bytes already flushed plus the bytes still in the window. A report is made after
 * every 4097 bytes put, and when the progress says it should stop, PutByte returns false without
 * writing the byte.
 */
package ru.pellatec.system.impl;

import SevenZip.Compression.LZ.OutWindow;

import java.io.IOException;

import ru.pellatec.system.CopyProgress;

public class ProgressiveOutWindow extends OutWindow {
	private final CopyProgress progress;
	private static final int CONSUME_COUNT = 4 * 1024; 
	private int flushed;
	private int consume;
	
	public ProgressiveOutWindow(CopyProgress progress) {
		super();
		this.progress = progress;
		this.flushed = 0;
		this.consume = 0;
	}
	
	@Override
	public boolean PutByte(byte b) throws IOException {
		if(progress != null) {
			consume++;
			if(consume > CONSUME_COUNT) { 
				if(!progress.isContinuing()) {
					return false;
				}
				progress.progress(_pos + flushed);
				consume = 0;
			}
		}
		return super.PutByte(b);
	}
	
	@Override
	public void Flush() throws IOException {
		final int count = _pos;
		super.Flush();
		// The flushed total only grows when the flush emptied the window, so bytes are not counted
		// twice.
		if(_pos == 0) {
			flushed += count;					
		}
	}	


}
