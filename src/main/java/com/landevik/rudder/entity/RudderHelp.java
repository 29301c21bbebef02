package com.landevik.rudder.entity;

import java.io.Serializable;

/**
 * 常见问题/我的提问。
 */
public class RudderHelp implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String question;
	private String answer;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
