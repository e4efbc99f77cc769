/*
 * Merges lines from several sorted readers by keeping each reader's current line in one ascending
 * doubly linked list. The caller holds the first element. addToList inserts a new line and returns
 * the new head. readNext loads an element's next line, moves the element to its sorted place and
 * returns the new head. getLine feeds each element through a buffer of maxLines lines.
 */
package solletro;

import java.io.BufferedReader;
import java.io.IOException;

public class ElementOfSortList {
	public ElementOfSortList next=null;
	ElementOfSortList prev=null;
	public String line=null;
	int maxLines=20;
	String[] lines=new String[maxLines];
	BufferedReader reader=null;
	int bufferPos=-1;
	
	public ElementOfSortList (ElementOfSortList next, ElementOfSortList prev, String line, BufferedReader reader){
		this.next=next;
		this.prev=prev;
		this.line=line;
		this.reader=reader;
	}
	/**
	 * Must be called on the first element: a smaller line is linked in before it and returned as
	 * the new head, and an equal line goes straight after this element.
	 */
	public ElementOfSortList addToList(String newLine, BufferedReader reader){
		if (newLine.compareTo(line) ==0){
			ElementOfSortList newElement=new ElementOfSortList(null, null, newLine, reader);
			if (next==null){
				next=newElement;
				newElement.prev=this;
			} else {
				addAfter(newElement);
			}
		}
		if (newLine.compareTo(line)>0){
			ElementOfSortList newElement=new ElementOfSortList(null, null, newLine, reader);
			 shiftForward(newElement);
		}
		if (newLine.compareTo(line)<0){
			ElementOfSortList newElement=new ElementOfSortList(null, null, newLine, reader);
			shiftBackward(newElement);
			return newElement;
		}
		return this;
	}
	/**
	 * Walks forward to the first element whose line is not smaller and links newElement before it,
	 * or appends it at the tail. The first call always has newElement greater than this, so
	 * addBefore always finds a prev.
	 */
	public void shiftForward(ElementOfSortList newElement){ //newElement>this
		if (newElement.line.compareTo(line)>0){
			if (next==null){
				next=newElement;
				newElement.prev=this;
				newElement.next=null;
			} else {
				next.shiftForward(newElement);
			}
		} else {
			addBefore(newElement);			
		}
	}
	private void shiftBackward(ElementOfSortList newElement) {// newElement<this
		if (newElement.line.compareTo(line)<0){
			if (prev==null){
				prev=newElement;
				newElement.next=this;
				newElement.prev=null;
			} else {
				prev.shiftBackward(newElement);
			}
		} else {
			addAfter(newElement);			
		}
	}	
	private void addBefore(ElementOfSortList newElement){
		prev.next=newElement;
		newElement.next=this;
		newElement.prev=prev;
		prev=newElement;
	}
	private void addAfter(ElementOfSortList newElement){
		next.prev=newElement;
		newElement.next=next;
		newElement.prev=this;
		next=newElement;
	}
	
	public void readLastElement() throws IOException {
		 line=getLine();
	}
	
	public ElementOfSortList readNext(){// reads the next line into this element, re-sorts it and returns the new first element of the list
		try {
			line=getLine();
			if (line==null){
				return next; //this reader is exhausted, the following element becomes the first
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A line no larger than next's keeps this element first. Otherwise next becomes the head
		// and this element walks forward from it.
		if (next==null || line.compareTo(next.line)<=0){
			return this;
		} else {
			ElementOfSortList returnValue=next;
			next.prev=null;
			next.shiftForward(this);
			return returnValue;
		}
	}
	/**
	 * Refills from the reader after every maxLines (20) lines; the null stored when input ends is
	 * returned as exhaustion.
	 */
	private String getLine() throws IOException {
		// refill the buffer with up to maxLines lines when it is used up
		if (bufferPos==maxLines || bufferPos==-1){
			for (int l=0; l<maxLines; l++){
				lines[l]=reader.readLine();
				if (lines[l]==null){
					break;
				}
			}
			bufferPos=0;
		}
		String line=lines[bufferPos];
		bufferPos++;
		return line;
	}	
}
