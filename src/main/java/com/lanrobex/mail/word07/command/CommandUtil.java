/*
 * DOM helpers that collect a node's direct children whose qualified node name matches exactly, in
 * document order, and return an empty list when none match.
 */
package com.lanrobex.mail.word07.command;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommandUtil {
		public static List<Node> findChildByName(Node parNode,String nodeName){
			NodeList childs = parNode.getChildNodes();
			List<Node> mChilds = new ArrayList<Node>();
			Node mNode;
			for(int i=0;i<childs.getLength();i++){
				mNode = childs.item(i);
				if(mNode.getNodeName().equals(nodeName)){
					mChilds.add(mNode);
				}
			}
			return mChilds;
		}
		
		/**
		 * Matching either name in one pass keeps paragraphs and tables interleaved, so an index
		 * into the result counts both, which the delete commands rely on.
		 */
		public static List<Node> findChildByName(Node parNode,String nodeName1 ,String nodeName2){
			NodeList childs = parNode.getChildNodes();
			List<Node> mChilds = new ArrayList<Node>();
			Node mNode;
			for(int i=0;i<childs.getLength();i++){
				mNode = childs.item(i);
				if(mNode.getNodeName().equals(nodeName1) || mNode.getNodeName().equals(nodeName2)){
					mChilds.add(mNode);
				}
			}
			return mChilds;
		}
}
