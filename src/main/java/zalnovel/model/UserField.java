package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

import app.util.JsonMapper;

/**
 * A section of a user's profile: its category, its field and the user's answers to the field's
 * questions, read from JSON. It travels in a parcel as that same JSON.
 */
public class UserField implements Parcelable {
    public static final Parcelable.Creator<UserField> CREATOR = new Parcelable.Creator<UserField>() {
        @Override
        public UserField createFromParcel(Parcel source) {
            try {
                return JsonMapper.getInstance().readValue(source.readString(), UserField.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public UserField[] newArray(int size) {
            return new UserField[size];
        }
    };

    @JsonProperty("category")
    private Category category;

    @JsonProperty("field")
    private Field field;

    @JsonProperty("answers")
    private Answer[] answers;

    public UserField() {
    }

    public Category getGroup() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Field getField() {
        return field;
    }

    public Answer[] getAnswers() {
        return answers;
    }

    public void setAnswers(Answer[] answers) {
        this.answers = answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(JsonMapper.getInstance().writeValueAsString(this));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Category {
        @JsonProperty("title")
        private String title;

        public String getTitle() {
            return title;
        }
    }

    public static class Field {
        @JsonProperty("title")
        private String title;

        @JsonProperty("type")
        private String type;

        @JsonProperty("order")
        private int order;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getOrder() {
            return order;
        }
    }

    public static class Question {
        @JsonProperty("title")
        private String title;

        @JsonProperty("alias")
        private String alias;

        @JsonProperty("placeholder")
        private String placeholder;

        @JsonProperty("editable")
        private boolean editable;

        @JsonProperty("badge")
        private boolean badge;

        @JsonProperty("required")
        private boolean required;

        @JsonProperty("readOnly")
        private boolean readOnly;

        @JsonProperty("field")
        private Field field;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public boolean isBadge() {
            return badge;
        }

        public void setBadge(boolean badge) {
            this.badge = badge;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public Field getField() {
            return field;
        }

        public void setField(Field field) {
            this.field = field;
        }
    }

    public static class Answer {
        @JsonProperty("value")
        private String value;

        @JsonProperty("order")
        private int order;

        @JsonProperty("question")
        private Question question;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getOrder() {
            return order;
        }

        public Question getQuestion() {
            return question;
        }

        public void setQuestion(Question question) {
            this.question = question;
        }
    }
}
