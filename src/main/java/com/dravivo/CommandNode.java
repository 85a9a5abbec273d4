/*
 * Contract for command tree nodes that accept child nodes.
 */
package com.dravivo;

public interface CommandNode {

	public void addChild(CommandNode node);
}
