javascript:(function(){prompt('jsLoaded');var v=document.querySelector('video');if(v){prompt('palyUrl',JSON.stringify({URL:v.currentSrc||v.src,DOMAIN:location.host,TITLE:document.title}));}})()
