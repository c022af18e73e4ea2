/*
 * Holds one multiple-choice question with four choice texts, a stored answer, a reading
 * comprehension number and an image URL. It is Serializable so that an ArrayList of questions can
 * be put into an Intent's Bundle.
 */
package tests.aafaq.com.aaafaqtests;

import java.io.Serializable;

public class Question implements Serializable {
    /**
     * Every field is 0 or null until it is set. DatabaseHelper.getQuestions sets all of them
     * except hasImage.
     */
    private int id, readingComp, answer, hasImage;
    private String question, choice1, choice2, choice3, choice4, imageUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    // the reading comprehension text (1-3) the question belongs to, 0 for none
    public int getReadingComp() { return readingComp; }
    public void setReadingComp(int readingComp) { this.readingComp = readingComp; }
    public int getAnswer() { return answer; }
    public void setAnswer(int answer) { this.answer = answer; }
    public void setHasImage(int hasImage) { this.hasImage = hasImage; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public String getChoice1() { return choice1; }
    public void setChoice1(String choice1) { this.choice1 = choice1; }
    public String getChoice2() { return choice2; }
    public void setChoice2(String choice2) { this.choice2 = choice2; }
    public String getChoice3() { return choice3; }
    public void setChoice3(String choice3) { this.choice3 = choice3; }
    public String getChoice4() { return choice4; }
    public void setChoice4(String choice4) { this.choice4 = choice4; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
