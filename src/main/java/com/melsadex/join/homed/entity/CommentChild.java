package com.melsadex.join.homed.entity;

import java.util.List;

/**
 * A node of the in-memory tree that groups a news comment with its replies. Built locally from
 * CommentListObject items; never parsed from JSON.
 */
public class CommentChild {
	private CommentListObject.CommentListItem commentInfo;
	private CommentChild parent;
	private List<CommentChild> children;

	public CommentListObject.CommentListItem getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(CommentListObject.CommentListItem commentInfo) {
		this.commentInfo = commentInfo;
	}

	/** Null for a top-level comment. */
	public CommentChild getParent() {
		return parent;
	}

	public void setParent(CommentChild parent) {
		this.parent = parent;
	}

	/** Null until a first reply is attached. */
	public List<CommentChild> getChildren() {
		return children;
	}

	public void setChildren(List<CommentChild> children) {
		this.children = children;
	}
}
