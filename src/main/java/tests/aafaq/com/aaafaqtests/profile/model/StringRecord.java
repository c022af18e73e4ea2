package tests.aafaq.com.aaafaqtests.profile.model;

// the session's user: id, name, mobile, email, password, school, class, year, gender
public class StringRecord implements User {
    private String first, second, third, fourth, fifth, sixth, seventh, eighth, ninth;

    public String getFirst() { return first; }
    public void setFirst(String first) { this.first = first; }
    public String getSecond() { return second; }
    public void setSecond(String second) { this.second = second; }
    public String getThird() { return third; }
    public void setThird(String third) { this.third = third; }
    public String getFourth() { return fourth; }
    public void setFourth(String fourth) { this.fourth = fourth; }
    public String getFifth() { return fifth; }
    public void setFifth(String fifth) { this.fifth = fifth; }
    public String getSixth() { return sixth; }
    public void setSixth(String sixth) { this.sixth = sixth; }
    public String getSeventh() { return seventh; }
    public void setSeventh(String seventh) { this.seventh = seventh; }
    public String getEighth() { return eighth; }
    public void setEighth(String eighth) { this.eighth = eighth; }
    public String getNinth() { return ninth; }
    public void setNinth(String ninth) { this.ninth = ninth; }

    @Override
    public String getName() { return second; }
    @Override
    public String getSchool() { return sixth; }
    @Override
    public String getGender() { return ninth; }
}
