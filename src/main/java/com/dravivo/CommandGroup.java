/*
 * A named node in a command tree; addChild appends to a list that getChildren returns directly,
 * not as a copy.
 */
package com.dravivo;

import java.util.ArrayList;
import java.util.List;

public class CommandGroup implements CommandNode {

	private List<CommandNode> children = new ArrayList<CommandNode>();
	private String name;

	public CommandGroup(String name) {
		this.name = name;
	}

	@Override
	public void addChild(CommandNode node) {
		children.add(node);
	}

	public List<CommandNode> getChildren() {
		return children;
	}

	public String getName() {
		return name;
	}
}
