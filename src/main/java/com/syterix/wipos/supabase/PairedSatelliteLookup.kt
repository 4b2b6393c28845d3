package com.syterix.wipos.supabase

import org.json.JSONObject

// Maps a satellite id to (id, name), falling back to the id when no name is stored
fun pairedSatelliteLookup(o: JSONObject): (String) -> Pair<String, String> = { id ->
    id to (o.optJSONObject(id)?.optString("name", id) ?: id)
}
