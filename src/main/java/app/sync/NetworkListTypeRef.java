package app.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import zalnovel.model.Network;

/*package*/ class NetworkListTypeRef extends TypeReference<List<Network>> {
}
