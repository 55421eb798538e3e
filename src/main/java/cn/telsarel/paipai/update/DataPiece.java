/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.telsarel.paipai.update;

public class DataPiece { 
	
}
