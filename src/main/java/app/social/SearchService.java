package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.api.ApiClient;
import app.api.SearchApi;
import app.util.AnalyticsTracker;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import zalnovel.model.ItemList;
import zalnovel.model.search.GroupSummary;
import zalnovel.model.search.SearchEntry;
import zalnovel.model.search.SearchResults;
import zalnovel.model.search.SectionItem;
import zalnovel.model.search.SectionItem.SectionType;

/**
 * Servi&ccedil;o utilit&aacute;rio para permitir a execu&ccedil;&atilde;o de opera&ccedil;&otilde;es
 * de busca em uma <i>thread</i> separada.
 */
public class SearchService {
    /**
     * A single thread runs all searches of this instance one at a time, in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SearchApi apiService;
    private final Context context;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SearchCallback {
        void onSearchResult(@NonNull String keyword, int page, @Nullable String segment, @Nullable SearchResults results);
    }

    public interface SearchResultCallback {
        @MainThread
        void onResults(@NonNull String query, @NonNull List<GroupSummary> results);
    }

    public SearchService(Context context) {
        this.context = context;
        this.apiService = ApiClient.createService(SearchApi.class,
                context, retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()));
    }

    /**
     * A non-2xx status is raised as an IOException carrying the status code. Items are copied into
     * a mutable list.
     */
    @WorkerThread
    public List<GroupSummary> fetchSearchResults(@NonNull String keyword) throws IOException {
        Response<ItemList<GroupSummary>> response = apiService
                .searchUsers(keyword).execute();
        if (response.isSuccessful()) {
            return new ArrayList<>(Arrays.asList(response.body().getItems()));
        } else {
            throw new IOException("Status code = " + response.code());
        }
    }

    /**
     * Efetua a busca de uma palavra em todos os segmentos (Membros, Atividade, Arquivos,
     * Coment&aacute;rios e Grupos) ou apenas no segmento informado. Dever&aacute; ser executado
     * em uma <i>thread</i> separada por causa da requisi&ccedil;&atilde;o de rede.
     *
     * @param keyword Palavra que ser&aacute; buscada.
     * @param page    P&aacute;gina que ser&aacute; carregada.
     * @param segment Segmento da busca, ou <b>null</b> para todos.
     * @return Inst&acirc;ncia de <b>SearchResults</b> com os dados carregados.
     */
    @Nullable
    @WorkerThread
    public SearchResults searchElastic(@NonNull String keyword, int page, @Nullable String segment) {
        // With a null segment, the quick search runs and page is ignored. Returns null on a
        // non-2xx status or an IOException.
        try {
            Response<SearchResults> response;
            if (segment == null) {
                response = apiService.quickSearch(keyword).execute();
            } else {
                response = apiService.searchInSegment(segment, page, keyword).execute();
            }
            if (response.isSuccessful()) {
                return response.body();
            } else {
                Logger.logDebug("ElasticSearch response returned status code = " + response.code());
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
        return null;
    }

    private void logSearchResults(@NonNull SearchResults results) {
        try {
            JSONObject json = new JSONObject();
            json.put("Membros", results.getMembers().size());
            json.put("Grupos", results.getGroups().size());
            json.put("Arquivos", results.getFiles().size());
            json.put("Atividades", results.getActivities().size());
            json.put("Comentários", results.getComments().size());
            AnalyticsTracker.trackActionWithJson(context, "Resultado da busca", json);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    @WorkerThread
    public List<GroupSummary> searchSafe(@NonNull String keyword) {
        try {
            return fetchSearchResults(keyword);
        } catch (IOException e) {
            Logger.logException(e);
        }
        return new ArrayList<>(0);
    }

    /**
     * Transforma um objeto {@link SearchResults} em uma lista de {@link SearchEntry}.
     *
     * @param results Objeto que será lido.
     * @return Lista de entradas dos dados.
     */
    @NonNull
    public List<SearchEntry> flattenResults(@Nullable SearchResults results) {
        // Section order is Members, Groups, Activities, Comments, Files. Each non-empty group gets
        // a header item, and empty groups are left out. Counts are logged only for non-null
        // results.
        List<SearchEntry> entryList = new ArrayList<>();
        if (results != null) {
            // Lista todos os Membros
            if(!results.getMembers().isEmpty()) {
                entryList.add(new SectionItem(SectionType.MEMBER));
                entryList.addAll(results.getMembers());
            }
            // Lista todos os Grupos
            if(!results.getGroups().isEmpty()) {
                entryList.add(new SectionItem(SectionType.GROUP));
                entryList.addAll(results.getGroups());
            }
            // Lista todos as atividades
            if(!results.getActivities().isEmpty()) {
                entryList.add(new SectionItem(SectionType.ACTIVITY));
                entryList.addAll(results.getActivities());
            }
            // Lista todos os comentarios
            if(!results.getComments().isEmpty()) {
                entryList.add(new SectionItem(SectionType.COMMENT));
                entryList.addAll(results.getComments());
            }
            // Lista todos os arquivos
            if(!results.getFiles().isEmpty()) {
                entryList.add(new SectionItem(SectionType.FILE));
                entryList.addAll(results.getFiles());
            }
            // Registra quantidades no log
            logSearchResults(results);
        }
        return entryList;
    }

    /**
     * Realiza a busca asincronicamente, retornando o resultado no callback.
     *
     * @param query    Palavra-chave que será pesquisada.
     * @param callback Interface de call back para receber o resultado.
     * @see #searchElastic(String, int, String) para mais detalhes
     */
    public void searchAsync(@NonNull String query, int page, @Nullable String segment, @NonNull SearchCallback callback) {
        executor.execute(new FetchRunnable(this, query, page, segment, callback));
    }

    public void searchListAsync(@NonNull String query, @NonNull SearchResultCallback callback) {
        executor.execute(new SearchQueryRunnable(this, query, callback));
    }

}
