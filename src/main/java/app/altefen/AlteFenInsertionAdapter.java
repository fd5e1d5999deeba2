/*
 * Turns one answer record into an INSERT OR REPLACE on the ai_answers table for Room. Room uses
 * createQuery for the statement text and calls bind once per entity, which fills fifteen
 * parameters. Plain values go in directly, booleans go in as 0 or 1, and the result, the related
 * questions, the source and the picked file list go in as JSON text. The file list and file type
 * both come from the optional picked-file bean, and both become NULL when it is absent. The DAO
 * passed to the constructor is only stored.
 */
package app.altefen;

import android.net.Uri;

import androidx.room.EntityInsertAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mi.ai.search.business.answers.bean.AiAnswerSource;
import com.mi.ai.search.business.answers.bean.AlteFenResult;
import com.mi.ai.search.business.answers.bean.AlteFenTableBean;
import com.mi.ai.search.business.answers.bean.FileInfo;
import com.mi.ai.search.business.answers.bean.PickFileBean;
import com.mi.ai.search.business.answers.database.UriDeserializer;
import com.mi.ai.search.business.answers.database.UriSerializer;

import java.util.List;

import androidx.sqlite.SQLiteStatement;

import model.FileType;

/**
 * Binds an AlteFenTableBean to the insert. Parameter numbers follow the column order in
 * createQuery, so both must change together.
 */
public final class AlteFenInsertionAdapter extends EntityInsertAdapter<Object> {
   public final AlteFenDao database;

   public AlteFenInsertionAdapter(AlteFenDao database) {
      this.database = database;
   }

   @Override
   public final String createQuery() {
      // nullif(?, 0) turns an id of 0 into NULL, so a bean that was never saved gets a generated
      // key, while a nonzero id replaces the row that already holds that key.
      return "INSERT OR REPLACE INTO `ai_answers` (`id`,`question`,`result`,`related_questions`,`additionalQuestion`,`like`,`notLike`,`source`,`isReported`,`startReadTime`,`sessionId`,`index`,`time`,`fileList`,`fileType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public final void bind(SQLiteStatement statement, Object entity) {
      // The adapter is typed on Object, so passing anything other than an AlteFenTableBean fails
      // here with ClassCastException.
      AlteFenTableBean bean = (AlteFenTableBean) entity;
      statement.bindLong(1, bean.getId());
      if (bean.getQuestion() == null) {
         statement.bindNull(2);
      } else {
         statement.bindText(2, bean.getQuestion());
      }

      AlteFenResult result = bean.getResult();
      // Gson writes a null object as the JSON text null, so a missing result is stored as that
      // text rather than as SQL NULL; the same holds for columns 4 and 8.
      String resultJson = new Gson().toJson(result);
      if (resultJson == null) {
         statement.bindNull(3);
      } else {
         statement.bindText(3, resultJson);
      }

      List<String> relatedQuestions = bean.getRelatedQuestions();
      String relatedQuestionsJson = new Gson().toJson(relatedQuestions);
      if (relatedQuestionsJson == null) {
         statement.bindNull(4);
      } else {
         statement.bindText(4, relatedQuestionsJson);
      }

      if (bean.getAdditionalQuestion() == null) {
         statement.bindNull(5);
      } else {
         statement.bindText(5, bean.getAdditionalQuestion());
      }

      // Booleans are stored as integers: true becomes 1 and false becomes 0, here and in columns 7
      // and 9.
      statement.bindLong(6, (long) (bean.getLike() ? 1 : 0));
      statement.bindLong(7, (long) (bean.getNotLike() ? 1 : 0));
      AiAnswerSource source = bean.getSource();
      String sourceJson = new Gson().toJson(source);
      if (sourceJson == null) {
         statement.bindNull(8);
      } else {
         statement.bindText(8, sourceJson);
      }

      statement.bindLong(9, (long) (bean.isReported() ? 1 : 0));
      statement.bindLong(10, bean.getStartReadTime());
      if (bean.getSessionId() == null) {
         statement.bindNull(11);
      } else {
         statement.bindText(11, bean.getSessionId());
      }

      statement.bindLong(12, bean.getIndex());
      statement.bindLong(13, bean.getTime());
      // Columns 14 and 15 both depend on the picked-file bean; when it is null, the else branch
      // binds both to SQL NULL.
      PickFileBean pickFileBean = bean.getPickFileBean();
      if (pickFileBean != null) {
         List<FileInfo> fileList = pickFileBean.getFileList();
         // A separate Gson with Uri adapters is built because the file entries carry Uri values,
         // which the plain Gson instances above are not set up to handle.
         GsonBuilder gsonBuilder = new GsonBuilder();
         gsonBuilder.registerTypeAdapter(Uri.class, new UriSerializer());
         gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
         String fileListJson = gsonBuilder.create().toJson(fileList);
         if (fileListJson == null) {
            statement.bindNull(14);
         } else {
            statement.bindText(14, fileListJson);
         }

         // The enum is stored by its constant name, so the text in existing rows is tied to the
         // current constant names.
         FileType fileType = pickFileBean.getFileType();
         String fileTypeName;
         if (fileType != null) {
            fileTypeName = fileType.name();
         } else {
            fileTypeName = null;
         }

         if (fileTypeName == null) {
            statement.bindNull(15);
         } else {
            statement.bindText(15, fileTypeName);
         }
      } else {
         statement.bindNull(14);
         statement.bindNull(15);
      }
   }
}
