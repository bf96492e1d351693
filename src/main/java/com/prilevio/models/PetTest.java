package com.prilevio.models;

import java.util.List;

/**
 * One question of the personality test with its answers.
 */
public class PetTest {
    private String content;
    private List<Answer> answer;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Answer> getAnswer() {
        return answer;
    }

    public void setAnswer(List<Answer> answer) {
        this.answer = answer;
    }

    /**
     * One answer: the text shown and the value it sends on.
     */
    public static class Answer {
        private String content;
        private String value;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
